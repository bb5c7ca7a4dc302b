package com.evrinex.sdk.model.entities;

/**
 * Entitlement type codes as sent by the server, 0 to 4.
 */
public enum HubEntity$HubEntitlementType {
    Subscription(0),
    Trial(1),
    Free(2),
    Unlimited(3),
    Fusion(4);
    private int mEntitlementType;

    private HubEntity$HubEntitlementType(int type) {
        this.mEntitlementType = type;
    }

    /**
     * The code is unboxed, so callers must pass a non-null value. Unknown codes, for example 9,
     * give Free.
     */
    public static HubEntity$HubEntitlementType findByType(Integer entitlementTypeCode) {
        HubEntity$HubEntitlementType[] types = values();
        HubEntity$HubEntitlementType[] entitlementType = types;
        int entitlementTypeLength = types.length;

        for(int entitlementTypeIndex = 0; entitlementTypeIndex < entitlementTypeLength; ++entitlementTypeIndex) {
            HubEntity$HubEntitlementType type = entitlementType[entitlementTypeIndex];
            if(type.getEntitlementType() == entitlementTypeCode.intValue()) {
                return type;
            }
        }

        return Free;
    }

    public final int getEntitlementType() {
        return this.mEntitlementType;
    }
}
