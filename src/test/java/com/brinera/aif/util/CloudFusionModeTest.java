/*
 * Sets up cloud mode over a fusion apps database: the schema is reloaded, DEPLOYMENT_MODE becomes
 * CLOUD, the registry gains the cloud flag and a fusion URL, and server.name selects a managed
 * server. The tests read the resulting service type, the fusion cloud mode and that server's web
 * app.
 */
package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinera.aif.TestDatabase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cloud mode over a fusion apps database, on a managed server whose web app is not the last one.
 */
class CloudFusionModeTest {

    @BeforeAll
    static void useCloudRegistry() throws Exception {
        TestDatabase.reset();
        TestDatabase.update("update aif_profile_option_values set profile_option_value = ? where profile_option_name = ?",
                "CLOUD", "DEPLOYMENT_MODE");
        TestDatabase.useRegistry("shared.cloudMode=TRUE", "shared.fusionAppsDatabaseUrl=jdbc:oracle:thin:@fusion");
        System.setProperty("server.name", "aifserver1");
    }

    @Test
    void planningServiceOverFusion() throws Exception {
        assertEquals("Planning", RegistryUtilCore.getCloudServiceType());
        assertEquals(RegistryUtilCore.CLOUD_MODE_FUSION, RegistryUtilCore.getCloudMode());
    }

    @Test
    void webAppOfThisManagedServer() throws Exception {
        assertEquals("/epm/instance1", RegistryUtilCore.getAIFWebApp().getOracleInstanceHome());
    }
}
