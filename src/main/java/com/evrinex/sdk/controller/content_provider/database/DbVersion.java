package com.evrinex.sdk.controller.content_provider.database;

/**
 * Versions written to the response_version column of cached entities.
 */
public enum DbVersion {

    /**
     * Value stored in response_version; upgrades delete offline files below V2.
     */
    V1(1),
    V2(2),
    Wip2(3);


    public Integer value;

    DbVersion(int value) {
        this.value = value;
    }
}
