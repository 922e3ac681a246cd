// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * The component types that registry paths are built from.
 */
public enum ComponentType {
    SYSTEM9,
    AIF_PRODUCT,
    ACCOUNT_RECONCILIATION_PRODUCT,
    FOUNDATION_SERVICES_PRODUCT,
    SHARED_SERVICES_PRODUCT,
    DATABASE_CONN,
    LOGICAL_WEB_APP,
    AIF_WEB_APP,
    APP_SERVER
}
