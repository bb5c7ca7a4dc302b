package com.evrinex.sdk.model.entities;

/**
 * Column names that the DbBinder annotations on BaseCommonEntity fields refer to.
 */
public class BaseCommonEntity$COLUMNS extends BaseNovaModel$COLUMNS{
    public static final String NAME = "name";
    public static final String THUMBNAIL = "thumbnail";
    public static final String TYPE = "type";
}
