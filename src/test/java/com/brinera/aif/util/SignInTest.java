package com.brinera.aif.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.aif.TestDatabase;
import com.brinera.aif.scripting.API;
import com.brinera.css.CSSException;
import com.brinera.css.common.CSSUserIF;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sign-in through the stand-in with the tests' users, and the JNDI data source of the tests.
 */
class SignInTest {

    @BeforeAll
    static void loadSchema() throws Exception {
        TestDatabase.reset();
    }

    @Test
    void passwordsAndTokensAreChecked() throws Exception {
        RegistryUtilCore.validateUser("admin", "welcome1");
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("admin", "wrong"));
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("nobody", "welcome1"));

        String token = RegistryUtilCore.getSSOTokenForUser("admin");
        RegistryUtilCore.validateUser("admin", "wrong", token);
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("admin", "wrong", ""));
        RegistryUtilCore.validateToken(token);
        assertEquals("admin", RegistryUtilCore.validateAndGetUserDetail(token).getLoginName());
        assertEquals("admin", RegistryUtilCore.getUserNameFromToken(token));
        assertNull(RegistryUtilCore.getUserNameFromToken("not-a-token"));
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateToken("not-a-token"));
    }

    @Test
    void hubAdminSignsInWithTheTrustedKey() throws Exception {
        CSSUserIF admin = RegistryUtilCore.getHubAdminUser();
        assertTrue(admin.getLoginName().startsWith("native://DN=cn=911,"));
        assertNotEquals(RegistryUtilCore.getSSOTokenForUser("admin"), admin.getToken());
    }

    @Test
    void dataSourceConnectionNeedsAValidToken() throws Exception {
        try (Connection jndi = RegistryUtilCore.getAIFDatabaseConnection();
                Connection api = API.getConnection(RegistryUtilCore.getSSOTokenForUser("admin"))) {
            assertEquals(TestDatabase.URL, jndi.getMetaData().getURL());
            assertTrue(api.isValid(5));
        }
        assertThrows(CSSException.class, () -> API.getConnection("not-a-token"));
    }
}
