// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * A database connection; its password is kept encrypted (see Encrypter).
 */
public class DatabaseComponent extends Component {

    public String getJdbcUrl() {
        return getPropertyValue("jdbcUrl");
    }

    public String getUserName() {
        return getPropertyValue("userName");
    }

    public String getPassword() {
        return new Encrypter().decryptString(getPropertyValue("password"));
    }

    public DBType getDbType() {
        return DBType.valueOf(getPropertyValue("dbType"));
    }
}
