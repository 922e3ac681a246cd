/*
 * Checks what RegistryUtilCore reads from the test registry and database once TestDatabase.reset
 * has run: the AIF database component and its two connections, the web app, ARM database and
 * shared services components, the cloud settings, and the text of a stack trace. The tests share
 * the one reset and each of them only asks RegistryUtilCore for values and compares them.
 */
package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.aif.TestDatabase;
import com.brinera.hit.registry.ComponentType;
import com.brinera.hit.registry.DBType;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server side on the tests' registry, without server.name: on premise, not in cloud mode.
 */
class RegistryServerTest {

    @BeforeAll
    static void loadSchema() throws Exception {
        // Runs once, before any test of this class.
        TestDatabase.reset();
    }

    @Test
    void connectionsComeFromTheAifDatabaseComponent() throws Exception {
        // Ties the registry's AIF database component to the test database that the tests connect
        // to.
        assertEquals(TestDatabase.URL, RegistryUtilCore.getAIFDatabaseComponent().getJdbcUrl());
        assertEquals("aif", RegistryUtilCore.decryptPassword("C6m+tdlge2V3vfGEeoyaog=="));
        try (Connection registry = RegistryUtilCore.getAIFDatabaseConnectionRegistry();
                Connection erpi = RegistryUtilCore.getERPIDBConnection()) {
            // Auto-commit is off on the registry connection, so anything written through it needs
            // an explicit commit.
            assertFalse(registry.getAutoCommit());
            // isValid waits at most 5 seconds for the database to answer.
            assertTrue(erpi.isValid(5));
        }
    }

    @Test
    void componentsOfTheRegistry() throws Exception {
        assertNotNull(RegistryUtilCore.getRegistry());
        // The tests' registry holds two AIF web apps under the logical web app; getAIFWebApp below
        // must pick the one on AifServer1.
        assertEquals(2, RegistryUtilCore.getAIFLogicalWebApp().getChildren(ComponentType.AIF_WEB_APP).size());
        assertEquals("AifServer1", RegistryUtilCore.getAIFWebApp().getServerName());
        assertEquals(DBType.MS_SQL_SERVER, RegistryUtilCore.getARMDatabaseComponent().getDbType());
        assertEquals("test-trusted-key", RegistryUtilCore.getSharedServicesProduct().getPropertyValue("CSSTrustedServiceKey"));
        assertEquals("ORACLE", RegistryUtilCore.getAIFDatabasePlatform());
    }

    @Test
    void onPremiseIsNotCloudMode() throws Exception {
        // On premise the cloud service type reads as the text NONE, and getCloudMode maps that to
        // CLOUD_MODE_NONE.
        assertEquals("NONE", RegistryUtilCore.getCloudServiceType());
        assertEquals(RegistryUtilCore.CLOUD_MODE_NONE, RegistryUtilCore.getCloudMode());
    }

    @Test
    void stackTraceAsString() {
        String trace = RegistryUtilCore.getStackTraceAsString(new IllegalStateException("outer", new Exception("inner")));
        // The trace starts like Throwable.toString, with the class name, a colon and the message,
        // and the cause follows under "Caused by:", as printStackTrace writes it.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: outer"));
        assertTrue(trace.contains("Caused by: java.lang.Exception: inner"));
    }
}
