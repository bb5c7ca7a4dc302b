package com.evrinex.sdk.model.entities;

import com.evrinex.helpers.model.entities.BaseEntity$COLUMNS;

/**
 * Column names, also used as JSON keys by the JsonSetter methods of SheetEntity, so renaming one
 * changes both the table and what is read from JSON.
 */
public class SheetEntity$COLUMNS extends BaseEntity$COLUMNS {

	public static final String SHEET_TYPE_RAW = "sheet_type";
	public static final String SHEET_FORMAT_RAW = "sheet_format";
	public static final String INFO_2D_AS_JSON = "info_2d_as_json";
	public static final String INFO_2D = "info_2d";
	public static final String INFO_3D = "info_3d";
	public static final String INFO_3D_AS_JSON = "info_3d_as_json";
	public static final String LOCAL_URI = "local_uri";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String SHEET_GUID = "sheet_guid";
	public static final String USE_AS_DEFAULT = "use_as_default";
	/**
	 * The value is spelled as it stands; changing it renames the stored column.
	 */
	public static final String VIEWING_SERVICE_URN = "viewering_service_urn";
	/**
	 * Shares "progress" with the JSON property of the same field.
	 */
	public static final String TRANSLATION_PROGRESS = "progress";
	public static final String THUMBNAILS = "thumbnails";
	public static final String THUMBNAILS_AS_JSON = "thumbnails_as_json";
	public static final String DOWNLOAD_STATUS = "download_status";
	public static final String EXTENSIONS_RAW = "extensions";
	public static final String DOWNLOAD_ID = "download_id";
	public static final String FILE_SIZE = "file_size";
	public static final String RESPONSE_VERSION = "response_version";
	public static final String DOWNLOAD_FAIL_REASON = "download_fail_reason";
	public static final String IS_ERROR_EXIST = "is_error_exist";
	public static final String DOWNLOAD_FILE_DATA_RAW = "download_file_data";
	public static final String DOWNLOAD_ANIMATION_FILE_DATA_RAW = "download_animation_file_data";
	public static final String LAST_ACCESSED = "last_accessed";
	public static final String RESOURCE_URL_DOWNLOAD_DATA = "resource_url_download_data";
	public static final String RESOURCE_URL = "resource_url";
	public static final String MESSAGES_RAW = "messages_raw";
	public static final String FILE_ID = "file_id";
	public static final String FILE_VERSION_ID = "file_version_id";
	public static final String GUID = "guid";
	public static final String TRANSLATION_STATUS = "translation_status";
	/**
	 * NODES_JSON and VIEWS_JSON map to columns named for local URIs.
	 */
	public static final String NODES_JSON = "nodes_local_uri";
	public static final String VIEWS_JSON = "view_local_uri";
}
