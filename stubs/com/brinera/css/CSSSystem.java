// Stand-in for the sign-in service, which can't be had here: users and their passwords come from the
// properties file that the system property css.users.file names, and tokens live in this JVM.
package com.brinera.css;

import com.brinera.css.common.CSSUserIF;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CSSSystem {

    private static final CSSSystem INSTANCE = new CSSSystem();

    /** The user name of each token issued in this JVM. */
    private final Map<String, String> userNamesByToken = new ConcurrentHashMap<>();

    private final CSSAPIIF cssAPI = new CSSAPIIF() {

        public CSSUserIF authenticate(Map context, String userName, String password) throws CSSException {
            String knownPassword = readUsers().getProperty(String.valueOf(userName));
            if (knownPassword == null || !knownPassword.equals(password)) {
                throw new CSSException("Invalid user name or password: " + userName);
            }
            return signIn(userName);
        }

        public CSSUserIF authenticateToken(Map context, String token) throws CSSException {
            String userName = (token == null) ? null : userNamesByToken.get(token);
            if (userName == null) {
                throw new CSSException("Invalid or expired token.");
            }
            return new User(userName, token);
        }

        public CSSUserIF authenticateProxyUser(Map context, String userName, String trustedKey) throws CSSException {
            if (trustedKey == null || trustedKey.isEmpty()) {
                throw new CSSException("A proxy sign-in needs the trusted service key: " + userName);
            }
            return signIn(userName);
        }
    };

    public static CSSSystem getInstance(Map context, String configUrl) {
        return INSTANCE;
    }

    public CSSAPIIF getCSSAPI() {
        return cssAPI;
    }

    private CSSUserIF signIn(String userName) {
        String token = UUID.randomUUID().toString();
        userNamesByToken.put(token, userName);
        return new User(userName, token);
    }

    private static Properties readUsers() throws CSSException {
        String file = System.getProperty("css.users.file");
        Properties users = new Properties();
        if (file == null) {
            throw new CSSException("The system property css.users.file names no users file.");
        }
        try (Reader reader = new FileReader(file)) {
            users.load(reader);
        } catch (IOException e) {
            throw new CSSException("The users file " + file + " could not be read: " + e);
        }
        return users;
    }

    private static final class User implements CSSUserIF {

        private final String loginName;
        private final String token;

        User(String loginName, String token) {
            this.loginName = loginName;
            this.token = token;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getToken() {
            return token;
        }
    }
}
