/*
 * Checks sign-in through RegistryUtilCore by password, by token and as the hub admin with the
 * trusted key. It also checks database connections taken through JNDI and through
 * API.getConnection with a token. Tokens come from getSSOTokenForUser and are checked again within
 * the same JVM. The last test swaps in its own JNDI context factory through a system property and
 * clears that property in a finally block, so the other tests still get the default naming
 * context.
 */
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

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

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
        // Passes only because welcome1 is admin's password in the tests' users; a refusal shows up
        // as a thrown CSSException.
        RegistryUtilCore.validateUser("admin", "welcome1");
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("admin", "wrong"));
        // An unknown user is refused in the same way as a wrong password.
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("nobody", "welcome1"));

        String token = RegistryUtilCore.getSSOTokenForUser("admin");
        // With a valid token the wrong password is still accepted, so the token is what gets
        // checked here.
        RegistryUtilCore.validateUser("admin", "wrong", token);
        // An empty token doesn't count as a token, so the wrong password is checked and refused.
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateUser("admin", "wrong", ""));
        RegistryUtilCore.validateToken(token);
        assertEquals("admin", RegistryUtilCore.validateAndGetUserDetail(token).getLoginName());
        assertEquals("admin", RegistryUtilCore.getUserNameFromToken(token));
        // An unknown token gives null here, while validateToken below throws for the same token.
        assertNull(RegistryUtilCore.getUserNameFromToken("not-a-token"));
        assertThrows(CSSException.class, () -> RegistryUtilCore.validateToken("not-a-token"));
    }

    @Test
    void hubAdminSignsInWithTheTrustedKey() throws Exception {
        CSSUserIF admin = RegistryUtilCore.getHubAdminUser();
        assertTrue(admin.getLoginName().startsWith("native://DN=cn=911,"));
        // The hub admin's sign-in gets a token other than the one issued to admin.
        assertNotEquals(RegistryUtilCore.getSSOTokenForUser("admin"), admin.getToken());
    }

    @Test
    void dataSourceConnectionNeedsAValidToken() throws Exception {
        // Both connections are in the try-with-resources, so both get closed even when an
        // assertion fails.
        try (Connection jndi = RegistryUtilCore.getAIFDatabaseConnection();
                Connection api = API.getConnection(RegistryUtilCore.getSSOTokenForUser("admin"))) {
            assertEquals(TestDatabase.URL, jndi.getMetaData().getURL());
            assertTrue(api.isValid(5));
        }
        assertThrows(CSSException.class, () -> API.getConnection("not-a-token"));
    }

    @Test
    void dataSourceBoundOnlyUnderThePlainNameIsFound() throws Exception {
        // The data source is looked up under its java:comp/env name while the default factory is
        // still in place, because the swapped-in context knows only the plain name.
        PlainNameContextFactory.dataSource = new InitialContext().lookup("java:comp/env/jdbc/aif_datasource");
        // Each InitialContext created from here on is built by PlainNameContextFactory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, PlainNameContextFactory.class.getName());
        // Passes only if getAIFDatabaseConnection falls back to the plain name
        // jdbc/aif_datasource.
        try (Connection jndi = RegistryUtilCore.getAIFDatabaseConnection()) {
            assertEquals(TestDatabase.URL, jndi.getMetaData().getURL());
        } finally {
            // This clears the property rather than restoring an earlier value.
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    /**
     * A naming context that binds the tests' data source under the plain name jdbc/aif_datasource alone.
     */
    public static class PlainNameContextFactory implements InitialContextFactory {
        /**
         * JNDI creates the factory from its class name, so the data source has to be handed over
         * through this static field, and it must be set before the property is.
         */
        static Object dataSource;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
                    (context, method, arguments) -> {
                        // Only lookup with the String jdbc/aif_datasource answers; a lookup by a
                        // Name object fails this equals check.
                        if ("lookup".equals(method.getName()) && "jdbc/aif_datasource".equals(arguments[0])) {
                            return dataSource;
                        }
                        // Every other call on the context, close included, throws a
                        // NameNotFoundException named after the method.
                        throw new NameNotFoundException(method.getName());
                    });
        }
    }
}
