package com.evrinex.sdk.model.entities;

/**
 * TYPE, ENTITLEMENT_TYPE and ENTITLEMENT_STATUS are JSON keys; the stored codes live in the
 * matching _raw columns.
 */
public class HubEntity$COLUMNS extends BaseNovaModel$COLUMNS {

    public static final String ID = "_id";
    public static final String IS_DEFAULT = "IS_DEFAULT";
    public static final String NAME = "NAME";
    public static final String TYPE = "type";
    public static final String TYPE_RAW = "type_raw";
    public static final String ACTIONS = "actions";
    public static final String ENTITLEMENT_TYPE = "entitlement_type";
    public static final String ENTITLEMENT_TYPE_RAW = "entitlement_type_raw";
    public static final String ENTITLEMENT_STATUS = "entitlement_status";
    public static final String ENTITLEMENT_STATUS_RAW = "entitlement_status_raw";
    public static final String USER_INFO_ID = "USER_INFO_ID";
}
