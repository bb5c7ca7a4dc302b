package com.evrinex.sdk.model.entities;

/**
 * Hub type codes as sent by the server, 0 to 2.
 */
public enum HubEntity$HubType {
    Personal(0),
    Business(1),
    Enterprise(2);

    private int mCode;

    private HubEntity$HubType(int code) {
        this.mCode = code;
    }

    /**
     * Unknown codes fall back to Personal, so 5 gives Personal.
     */
    public static HubEntity$HubType findByCode(int hubTypeCode) {
        HubEntity$HubType[] types = values();
        HubEntity$HubType[] hubType = types;
        int hubTypeLength = types.length;

        for(int hubTypeIndex = 0; hubTypeIndex < hubTypeLength; ++hubTypeIndex) {
            HubEntity$HubType type = hubType[hubTypeIndex];
            if(type.getHubTypeCode() == hubTypeCode) {
                return type;
            }
        }

        return Personal;
    }

    public final int getHubTypeCode() {
        return this.mCode;
    }
}
