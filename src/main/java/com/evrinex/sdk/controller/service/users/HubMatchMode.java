/*
 * Holds the integer constants that choose which hub HubService.saveMatchingHub looks for.
 */
package com.evrinex.sdk.controller.service.users;

public final class HubMatchMode{
    protected HubMatchMode(){}

    public final static int
            DEFAULT = 1,
            LDAP = 2;

    private final static int values[] = {
            DEFAULT,
            LDAP,
    };
}
