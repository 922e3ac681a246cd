// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * The database platforms a database component can be of.
 */
public enum DBType {
    ORACLE,
    MS_SQL_SERVER,
    IBM_DB2
}
