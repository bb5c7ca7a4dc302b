package com.evrinex.sdk.model.entities;

/**
 * Column names for ExternalStorageEntity. EXTERNAL_SITE, SITE_BACKEND_URL, SITE_BASE_URL and
 * EXTERNAL_USER_NAME together make up its primary key.
 */
public class ExternalStorageEntity$COLUMNS extends BaseNovaModel$COLUMNS {

    public static final String EXTERNAL_SITE = "EXTERNAL_SITE";
    public static final String EXTERNAL_STORAGE_ID = "EXTERNAL_STORAGE_ID";
    public static final String SITE_BACKEND_URL = "SITE_BACKEND_URL";
    public static final String SITE_BASE_URL = "SITE_BASE_URL";
    public static final String EXTERNAL_USER_NAME = "EXTERNAL_USER_NAME";
    public static final String EXTERNAL_TOKEN = "EXTERNAL_TOKEN";
    public static final String EXTERNAL_STORAGE_TYPE = "EXTERNAL_STORAGE_TYPE";

}
