/*
 * Holds only int constants; the class is final and its constructor protected, so it is used only
 * through its fields.
 */
package com.evrinex.sdk.controller.service.users;

/**
 * List modes for HubService.fetchHubs. HUBS requests the plain hub list; the others request the
 * extended list. EXTENDED also stores each hub's user info, DEFAULT keeps only the default hub.
 */
public final class HubListMode {
    protected HubListMode(){}

    public final static int
            HUBS = 1,
            EXTENDED = 2,
            DEFAULT = 3,
            FETCH_DEFAULT_HUB = 4;
}
