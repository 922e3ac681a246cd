/*
 * Points the registry at a JDBC URL with no database behind it and checks that both the registry
 * connection and the API in server mode fail with a message naming that URL. The override is a
 * system property set once, so it stays in effect for the rest of the JVM.
 */
package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.aif.TestDatabase;
import com.brinera.aif.scripting.API;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A registry whose AIF database URL reaches no database.
 */
class BadDatabaseUrlTest {

    private static final String BAD_URL = "jdbc:postgresql://localhost:1/nowhere";

    @BeforeAll
    static void useBadRegistry() throws Exception {
        TestDatabase.useRegistry("aifdb.jdbcUrl=" + BAD_URL);
    }

    @Test
    void failureNamesTheUrl() {
        Exception failure = assertThrows(Exception.class, RegistryUtilCore::getAIFDatabaseConnectionRegistry);
        assertTrue(failure.getMessage().endsWith("(" + BAD_URL + ")"), failure.getMessage());
        Exception serverMode = assertThrows(Exception.class, () -> new API().getPOVLocation(BigDecimal.ONE));
        assertTrue(serverMode.getMessage().contains(BAD_URL));
    }
}
