package com.evrinex.sdk.model.entities;

/**
 * Entitlement status codes as sent by the server: 0 Subscribed, 1 Suspended.
 */
public enum HubEntity$HubEntitlementStatus {
    Subscribed(0),
    Suspended(1);

    private int mEntitlementStatus;

    private HubEntity$HubEntitlementStatus(int status) {
        this.mEntitlementStatus = status;
    }

    /**
     * Returns the status with the given code. Any code that is not 0 or 1, for example 7, is
     * treated as Suspended.
     */
    public static HubEntity$HubEntitlementStatus findByStatus(int entitlementStatusCode) {
        HubEntity$HubEntitlementStatus[] types = values();
        HubEntity$HubEntitlementStatus[] entitlementStatus = types;
        int entitlementStatuslength = types.length;

        for(int entitlementStatusIndex = 0; entitlementStatusIndex < entitlementStatuslength; ++entitlementStatusIndex) {
            HubEntity$HubEntitlementStatus status = entitlementStatus[entitlementStatusIndex];
            if(status.getEntitlementStatus() == entitlementStatusCode) {
                return status;
            }
        }

        return Suspended;
    }

    public final int getEntitlementStatus() {
        return this.mEntitlementStatus;
    }
}
