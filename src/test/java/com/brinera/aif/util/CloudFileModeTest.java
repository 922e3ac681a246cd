package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinera.aif.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cloud mode over files with a service type of its own, on a managed server that no web app names,
 * with the instance home set as a system property.
 */
class CloudFileModeTest {

    @BeforeAll
    static void useCloudRegistry() throws Exception {
        TestDatabase.reset();
        // With no DEPLOYMENT_MODE row, the values must come from the registry.
        TestDatabase.update("delete from aif_profile_option_values where profile_option_name = ?", "DEPLOYMENT_MODE");
        TestDatabase.useRegistry("shared.cloudMode=true", "shared.opc_input.SERVICE_TYPE=Enterprise");
        // Set for the whole JVM: no web app names OtherServer, so the last web app is used.
        System.setProperty("server.name", "OtherServer");
        // This property wins over the instance home of the registry.
        System.setProperty("EPM_ORACLE_INSTANCE", "/epm/override");
    }

    @Test
    void serviceTypeOfTheRegistryOverFiles() throws Exception {
        assertEquals("Enterprise", RegistryUtilCore.getCloudServiceType());
        assertEquals(RegistryUtilCore.CLOUD_MODE_FILE, RegistryUtilCore.getCloudMode());
    }

    @Test
    void lastWebAppAndTheInstanceHomeProperty() throws Exception {
        assertEquals("AifServer2", RegistryUtilCore.getAIFWebApp().getServerName());
        assertEquals("/epm/override", RegistryUtilCore.getEPMOracleInstanceHome());
    }
}
