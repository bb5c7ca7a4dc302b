/*
 * Holds one sheet's data both as read from JSON by Jackson and as stored in a database table whose
 * columns are named in COLUMNS. Nested JSON objects arrive as JsonNode and are kept as raw JSON
 * text so they fit string columns, then parsed into typed fields. Download data, the resource URL
 * and the translation status are parsed as soon as they are set. Thumbnails, 2D/3D info, messages,
 * sheet type and format are parsed only in OnInitiatingFromCursor or setSheetType, so the is*
 * queries and URL getters depend on one of those having run first. Row updates go through a
 * ContentResolver asynchronously, matching the row on both id and fileId.
 */
package com.evrinex.sdk.model.entities;



import java.util.Iterator;
import java.util.Map;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.util.DownloadUtils;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SheetEntity extends BaseHubEntity implements Serializable {

    private static final String TAG = "SheetEntity";
    public static final String TABLE_NAME = "SheetEntity";

    /**
     * Built once from the table name and the inherited AUTHORITY; contentUri() and the hub-less
     * variant both derive from it.
     */
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);
    private static final long serialVersionUID = -6491691900821848206L;
    @DbBinder(dbName = SheetEntity.COLUMNS.ID)
    @DbPrimaryKey
    public String id;
    @DbBinder(dbName = SheetEntity.COLUMNS.TITLE)
    public String title;
    /**
     * Excluded from JSON, so it is only ever filled from the database column or set in code.
     */
    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.VIEWING_SERVICE_URN)
    public String vieweingServiceUrn;
    @JsonProperty("use_as_default")
    @DbBinder(dbName = SheetEntity.COLUMNS.USE_AS_DEFAULT)
    public boolean isDefault;
    @JsonProperty("progress")
    @DbBinder(dbName = SheetEntity.COLUMNS.TRANSLATION_PROGRESS)
    public int progress;
    @DbBinder(dbName = SheetEntity.COLUMNS.RESPONSE_VERSION)
    public Integer responseVersion;
    @DbBinder(dbName = SheetEntity.COLUMNS.GUID)
    public String guid;

    @DbBinder(dbName = SheetEntity.COLUMNS.EXTENSIONS_RAW)
    public String mExtensionsRaw;

    @JsonProperty("file_size")
    @DbBinder(dbName = SheetEntity.COLUMNS.FILE_SIZE)
    public Integer file_size;


    /**
     * Parsed copy of thumbnailsAsJson, filled only in OnInitiatingFromCursor; setThumbnails alone
     * leaves this null.
     */
    @JsonIgnore
    public ArrayList<ThumbnailWithRefreshData> thumbnails;
    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.THUMBNAILS_AS_JSON)
    public String thumbnailsAsJson;
    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.RESOURCE_URL)
    public String resourceUrlString;

    @JsonProperty("sheet_guid")
    @DbBinder(dbName = SheetEntity.COLUMNS.SHEET_GUID)
    public String sheetGuid;

    @JsonProperty("sheet_type")
    @DbBinder(dbName = SheetEntity.COLUMNS.SHEET_TYPE_RAW)
    public Integer sheetTypeRaw;

    @JsonProperty("sheet_format")
    @DbBinder(dbName = SheetEntity.COLUMNS.SHEET_FORMAT_RAW)
    public Integer sheetFormatRaw;

    @DbBinder(dbName = SheetEntity.COLUMNS.INFO_2D_AS_JSON)
    @JsonIgnore
    public String info2dAsJson;
    /**
     * Parsed copy of info2dAsJson; like info3d, it stays null until OnInitiatingFromCursor parses
     * the stored text.
     */
    @JsonIgnore
    public SheetEntity.Info2D info2d;

    @DbBinder(dbName = SheetEntity.COLUMNS.INFO_3D_AS_JSON)
    @JsonIgnore
    public String info3dAsJson;
    @JsonIgnore
    public SheetEntity.Info3D info3d;

    @DbBinder(dbName = SheetEntity.COLUMNS.LOCAL_URI)
    @JsonIgnore
    public String localUri;

    @DbBinder(dbName = SheetEntity.COLUMNS.NODES_JSON)
    @JsonIgnore
    public String nodesJson;

    @DbBinder(dbName = SheetEntity.COLUMNS.VIEWS_JSON)
    @JsonIgnore
    public String viewsJson;

    @DbBinder(dbName = SheetEntity.COLUMNS.DOWNLOAD_ID)
    @JsonIgnore
    public Long downloadId;
    /**
     * Derived from sheetTypeRaw by setSheetType; null when the raw code is null or unknown, which
     * makes both is2D and is3D false.
     */
    @JsonIgnore
    public SheetEntity.SheetType mSheetType;

    /**
     * Raw status code as stored; OnInitiatingFromCursor turns it into downloadResult, treating
     * null as 0.
     */
    @DbBinder(dbName = SheetEntity.COLUMNS.DOWNLOAD_STATUS)
    @JsonIgnore
    public Integer downloadStatus;
    @JsonIgnore
    public DownloadStatus downloadResult;

    @DbBinder(dbName = SheetEntity.COLUMNS.DOWNLOAD_FAIL_REASON)
    @JsonIgnore
    public String downloadFailReason;

    @DbBinder(dbName = SheetEntity.COLUMNS.IS_ERROR_EXIST)
    @JsonIgnore
    public Boolean isErrorExist;

    /**
     * Lazily parsed from mExtensionsRaw by getExtensions and cached; private, so the extension
     * flags are reached only through isCam360 and isFusion360Animation.
     */
    @JsonIgnore
    private SheetEntityExtensions mExtensions;
    @JsonIgnore
    public SheetEntity.SheetFormat mSheetFormat;
    @JsonIgnore
    public String sampleDesignUrl;
    /**
     * True only for instances built with the URL constructor; it makes the URL getters fall back
     * to sampleDesignUrl and forces the LMV format in setSheetType.
     */
    @JsonIgnore
    public boolean mIsSample;

    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.LAST_ACCESSED)
    public long lastAccessed;

    @DbBinder(dbName = SheetEntity.COLUMNS.RESOURCE_URL_DOWNLOAD_DATA)
    @JsonIgnore
    public String resourceUrlDownloadDataString;

    @JsonIgnore
    public DownloadFileData resourceUrlDownloadData;
    @JsonIgnore
    public DownloadFileData downloadFileData;
    @JsonIgnore
    public DownloadFileData downloadAnimationFileData;

    @DbBinder(dbName = SheetEntity.COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    public String downloadFileDataRaw;

    @DbBinder(dbName = SheetEntity.COLUMNS.DOWNLOAD_ANIMATION_FILE_DATA_RAW)
    public String downloadAnimationFileDataRaw;

    @DbBinder(dbName = SheetEntity.COLUMNS.MESSAGES_RAW)
    @JsonIgnore
    public String messagesRaw;
    @JsonIgnore
    public ModelMessageList messages;

    /**
     * Second key column next to id, and a foreign key to FileEntity's _id; updateEntityInAsync
     * needs both values set to match a row.
     */
    @DbForeignKey(dbTableName = "FileEntity", dbColumnName = "_id")
    @DbPrimaryKey
    @DbBinder(dbName = SheetEntity.COLUMNS.FILE_ID)
    @JsonIgnore
    public String fileId;

    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.FILE_VERSION_ID)
    public String fileVersionId;

    /**
     * Stored as the decimal text of a TranslationStatus code, so it must parse with
     * Integer.valueOf. The default code is one that isTranslationFinished counts as finished.
     */
    @JsonIgnore
    @DbBinder(dbName = SheetEntity.COLUMNS.TRANSLATION_STATUS)
    public String translatedStatusAsString = String.valueOf(FileEntity.TranslationStatus.InternalNATranslation.code); // defaults to finished

    @JsonIgnore
    public FileEntity.TranslationStatus translationStatus;

    public SheetEntity() {
    }
    /**
     * Marks the entity as a sample without any raw data: getFileUrl and getResourceUrl return the
     * given URL, and setSheetType will report it as LMV.
     */
    public SheetEntity(String url){
        sampleDesignUrl = url;
        mIsSample = true;
    }

    /**
     * Rebuilds every derived field from the raw column strings after the fields are filled from a
     * cursor. Each JSON parse is skipped when its string is null. An IOException in one parse
     * stops the parses after it in the try block. setSheetType still runs after the catch.
     */
    @Override
    public void OnInitiatingFromCursor() {
        String localUri = this.localUri;
        Integer downloadStatus = this.downloadStatus;
        if (downloadStatus == null) {
            downloadStatus = 0;
        }
        // Empty local URI with status 0 (or null, mapped to 0 above) means ShouldDownload; any
        // other pair goes through statusFromCode, e.g. a stored local URI with status 0 still
        // calls statusFromCode(0).
        downloadResult = (TextUtils.isEmpty(localUri) && downloadStatus == 0) ? DownloadStatus.ShouldDownload : DownloadUtils.statusFromCode(downloadStatus);

        try {
            if (thumbnailsAsJson != null) {
                thumbnails = AppUtils.fromJsonList(thumbnailsAsJson, ThumbnailWithRefreshData.class);
            }

            if (info2dAsJson != null) {
                info2d = AppUtils.fromJson(info2dAsJson, SheetEntity.Info2D.class);
            }

            if (info3dAsJson != null) {
                info3d = AppUtils.fromJson(info3dAsJson, SheetEntity.Info3D.class);
            }
            if(translatedStatusAsString != null){
                // Integer.valueOf throws NumberFormatException for non-numeric text, and the
                // IOException catch below does not handle that.
                translationStatus = FileEntity.TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
            }
            if(resourceUrlDownloadDataString != null){
                setResourceUrlDownloadData();
            }
            // Both helpers check their own raw strings for null or empty, so they are called
            // unconditionally here.
            setDownloadFileData();
            setDownloadAnimationFileData();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setSheetType();
    }


    /**
     * Headers come only from downloadFileData; for samples or entities with no parsed download
     * data this returns null.
     */
    public HashMap<String, String> getHeaders(){
        return downloadFileData != null ? downloadFileData.getHeaders(): null;
    }

    /**
     * Prefers the parsed download data URL. A sample falls back to its own URL. Otherwise the
     * result is null, e.g. before setDownloadFileData has parsed anything.
     */
    public String getFileUrl() {
        String url = null;
        if(downloadFileData != null && downloadFileData.url != null){
            url =  downloadFileData.url;
        }else if(mIsSample){
            url = sampleDesignUrl;
        }
        return url;
    }

    /**
     * Resolution order: resource URL data, then the sample URL, then whatever getFileUrl returns.
     * A non-sample with neither URL therefore gets null.
     */
    public String getResourceUrl() {
        String url;
        if(resourceUrlDownloadData != null && resourceUrlDownloadData.url != null){
            url = resourceUrlDownloadData.url;
        }else if(mIsSample){
            url = sampleDesignUrl;
        }else{
            url = getFileUrl();
        }
        return url;
    }

    public boolean is2D() {
        return mSheetType != null && mSheetType == SheetEntity.SheetType.VIEW_2D;
    }

    public boolean is3D() {
        return mSheetType != null && mSheetType == SheetEntity.SheetType.VIEW_3D;
    }

    /**
     * Needs both setSheetType (for the type) and a known sheet format; returns false while either
     * is unresolved.
     */
    public boolean is2DFirefly() {
        return is2D() && isFirefly();
    }

    public boolean is2DLMV() {
        return mSheetType != null && mSheetType == SheetEntity.SheetType.VIEW_2D;
    }

    public boolean is2DLmv() {
        return is2D() && isLmv();
    }

    public boolean is3DFirefly() {
        return is3D() && isFirefly();
    }

    public boolean is3DLmv() {
        return is3D() && isLmv();
    }

    /**
     * Triggers the lazy extensions parse on first call; false when there is no raw extensions text
     * or it fails to parse.
     */
    public boolean isCam360() {
        SheetEntityExtensions extension = getExtensions();
        return extension != null && extension.isCam360;
    }

    public boolean isFirefly(){
        return mSheetFormat != null && mSheetFormat == SheetEntity.SheetFormat.FYSC;
    }

    public boolean isFusion360Animation() {
        SheetEntityExtensions extension = getExtensions();
        return extension != null && extension.isFusion360Animation;
    }

    /**
     * Checks the parsed animation data, not the extensions flag, so it can be true while
     * isFusion360Animation is false and vice versa.
     */
    public boolean isFusion360AnimationDataExists() {
        return downloadAnimationFileData != null && !TextUtils.isEmpty(downloadAnimationFileData.url);
    }

    public boolean isLmv(){
        return mSheetFormat != null && mSheetFormat == SheetEntity.SheetFormat.LMV;
    }

    /**
     * True for LMV sheets, and for any sheet whose translation status was resolved, including the
     * default status set by the field initializer once parsed.
     */
    public boolean isLmvOrHasTranslationStatus(){
        return isLmv() || translationStatus != null;
    }

    /**
     * Counts both Finished and InternalNATranslation as done, so an entity that never received a
     * status from JSON reports finished after OnInitiatingFromCursor parses the default.
     */
    public boolean isTranslationFinished(){
        return translationStatus != null && (translationStatus.equals(FileEntity.TranslationStatus.Finished) || translationStatus.equals(FileEntity.TranslationStatus.InternalNATranslation));
    }

    /**
     * Jackson passes the whole node here; its JSON text is kept for the database column and parsed
     * right away so getFileUrl and getHeaders work without a cursor round trip.
     */
    @JsonSetter(SheetEntity.COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    public void setDownloadFileDataRaw(JsonNode downloadFileDataRawObj) {
        if (downloadFileDataRawObj != null) {
            this.downloadFileDataRaw = downloadFileDataRawObj.toString();
            setDownloadFileData();
        }
    }

    @JsonSetter(SheetEntity.COLUMNS.DOWNLOAD_ANIMATION_FILE_DATA_RAW)
    public void setDownloadAnimationFileDataRaw(JsonNode downloadFileDataRawObj) {
        if (downloadFileDataRawObj != null) {
            this.downloadAnimationFileDataRaw = downloadFileDataRawObj.toString();
            setDownloadAnimationFileData();
        }
    }

    /**
     * Only stores the text; mExtensions is not cleared, so if extensions were already parsed, a
     * new raw value is not seen by getExtensions.
     */
    @JsonSetter(SheetEntity.COLUMNS.EXTENSIONS_RAW)
    public void setExtensionsRaw(JsonNode extensionsRaw) {
        if (extensionsRaw != null) {
            this.mExtensionsRaw = extensionsRaw.toString();
        }
    }

    /**
     * Bound to the JSON key "messages" rather than the column name; the list is parsed later by
     * setSheetType.
     */
    @JsonSetter("messages")
    public void setMessagesRaw(JsonNode messagesRawObj) {
        if (messagesRawObj != null) {
            this.messagesRaw = messagesRawObj.toString();
        }
    }

    /**
     * The JSON key is "resource_url", but the text goes into the resource_url_download_data
     * column. The column named resource_url holds only the plain URL copied out by
     * setResourceUrlDownloadData.
     */
    @JsonSetter(SheetEntity.COLUMNS.RESOURCE_URL)
    public void setResourceUrl(JsonNode resourceUrl) {
        if (resourceUrl != null) {
            this.resourceUrlDownloadDataString = resourceUrl.toString();
            setResourceUrlDownloadData();
        }
    }

    @JsonSetter(SheetEntity.COLUMNS.THUMBNAILS)
    public void setThumbnails(JsonNode thumbnails) {
        if (thumbnails != null) {
            this.thumbnailsAsJson = thumbnails.toString();
        }
    }

    /**
     * Stores text only; info2d stays null until OnInitiatingFromCursor parses it, and the same
     * holds for setinfo3d.
     */
    @JsonSetter(SheetEntity.COLUMNS.INFO_2D)
    public void setinfo2d(JsonNode info2d) {
        if (info2d != null) {
            this.info2dAsJson = info2d.toString();
        }
    }
    @JsonSetter(SheetEntity.COLUMNS.INFO_3D)
    public void setinfo3d(JsonNode info3d) {
        if (info3d != null) {
            this.info3dAsJson = info3d.toString();
        }
    }

    /**
     * toString of a numeric node yields its digits, e.g. 3 becomes "3", which Integer.valueOf
     * parses to 3. A quoted string node keeps its quotes and would not parse.
     */
    @JsonSetter(SheetEntity.COLUMNS.TRANSLATION_STATUS)
    public void setTranslatedStatus(JsonNode translationResponse) {
        if (translationResponse != null) {
            this.translatedStatusAsString = translationResponse.toString();
            if(translatedStatusAsString != null){
                translationStatus = FileEntity.TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
            }
        }
    }

    /**
     * Resolves the sheet type, sheet format and messages from their raw values.
     */
    public void setSheetType() {
        // A null raw code leaves any earlier mSheetType in place instead of clearing it.
        if (sheetTypeRaw != null) {
            mSheetType = SheetEntity.SheetType.findByCode(sheetTypeRaw);
        }
        if (sheetFormatRaw != null) {
            mSheetFormat = SheetEntity.SheetFormat.findByCode(sheetFormatRaw);
        }
        // Runs after the raw format lookup, so a sample is LMV whatever sheetFormatRaw says.
        if(mIsSample){
            mSheetFormat = SheetEntity.SheetFormat.LMV;
        }
        // Empty or null text leaves messages unchanged; a parse failure also keeps the previous
        // list.
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                ArrayList<ModelMessageEntity> messagesObj = AppUtils.fromJsonList(messagesRaw, ModelMessageEntity.class);
                messages = new ModelMessageList(messagesObj);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    /**
     * Appends a hub_id=ALL query to the content URI string. The result is well formed only while
     * CONTENT_URI carries no query of its own.
     */
    public static Uri contentUriWithoutHubFilter() {
        return Uri.parse(CONTENT_URI.toString() + "?hub_id=ALL");
    }

    /**
     * The result is cached only on success, so after a failed parse each call tries again and
     * returns null.
     */
    private SheetEntityExtensions getExtensions() {
        if (mExtensions == null && !TextUtils.isEmpty(mExtensionsRaw)) {
            try {
                mExtensions = AppUtils.fromJson(mExtensionsRaw, SheetEntityExtensions.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mExtensions;
    }

    /**
     * Catches every Exception, so a bad value leaves resourceUrlDownloadData null and
     * resourceUrlString unchanged. On success the plain URL is copied into the column field so it
     * is persisted alongside the JSON.
     */
    private void setResourceUrlDownloadData(){
        try {
            resourceUrlDownloadData = AppUtils.fromJson(this.resourceUrlDownloadDataString, DownloadFileData.class);
            if(resourceUrlDownloadData != null)
                resourceUrlString = resourceUrlDownloadData.url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty raw text is skipped, keeping any earlier parsed value; a parse failure also
     * keeps it.
     */
    private void setDownloadFileData(){
        if(downloadFileDataRaw != null && !downloadFileDataRaw.isEmpty()){
            try {
                downloadFileData = AppUtils.fromJson(downloadFileDataRaw, DownloadFileData.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setDownloadAnimationFileData(){
        if(downloadAnimationFileDataRaw != null && !downloadAnimationFileDataRaw.isEmpty()){
            try {
                downloadAnimationFileData = AppUtils.fromJson(downloadAnimationFileDataRaw, DownloadFileData.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the update and returns at once with no result. The selection binds id then fileId in
     * the same order as the two placeholders, so either being null changes which rows match.
     */
    public void updateEntityInAsync(ContentResolver contentResolver, ContentValues contentValues){
        BaseEntity.UpdateEntityHandler updateEntityHandler = new BaseEntity.UpdateEntityHandler(contentResolver);
        String selection  = SheetEntity.COLUMNS.ID + " =? AND " + SheetEntity.COLUMNS.FILE_ID + " =? ";
        String[] selectionArgs = new String[]{id, fileId};
        updateEntityHandler.startUpdate(-1, null, contentUri(), contentValues, selection, selectionArgs);
    }

    /**
     * The in-memory timestamp is set before the write, so it is current even if the asynchronous
     * update has not finished. Only the last_accessed column is written.
     */
    public void setLastAccesseToNow(ContentResolver contentResolver){
        lastAccessed = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SheetEntity.COLUMNS.LAST_ACCESSED, lastAccessed);
        updateEntityInAsync(contentResolver, contentValues);
    }

    public static class LayerObjectDisplayItem {
        public String itemName;
        public boolean itemVisibility;
    }

    public static class LayerItem implements Serializable{

        public int layerID;
        public String displayItem;
        /**
         * Layers start visible unless set otherwise.
         */
        public boolean isVisible = true;
    }

    public enum SheetType {
        VIEW_2D(0),
        VIEW_3D(1);

        private Integer mCode;

        SheetType(int code) {
            mCode = code;
        }

        public final int getSheetTypeCode() {
            return this.mCode;
        }

        /**
         * Linear search over both constants; an unknown code such as 2 returns null rather than
         * throwing.
         */
        public static SheetEntity.SheetType findByCode(int code) {
            for (SheetEntity.SheetType entry : SheetEntity.SheetType.values()) {
                if (entry.getSheetTypeCode() == code) {
                    return entry;
                }
            }
            return null;
        }
    }

    public enum SheetFormat {
        FYSC(0), // Firefly
        LMV(1); // LMV

        private Integer mCode;

        SheetFormat(int code) {
            mCode = code;
        }

        public final int getCode() {
            return this.mCode;
        }

        /**
         * Same lookup as SheetType.findByCode: 0 gives FYSC, 1 gives LMV, anything else null.
         */
        public static SheetEntity.SheetFormat findByCode(int code) {
            for (SheetEntity.SheetFormat entry : SheetEntity.SheetFormat.values()) {
                if (entry.getCode() == code) {
                    return entry;
                }
            }
            return null;
        }
    }

    public static class Info2D implements Serializable {

        private static final long serialVersionUID = 4110699735676188433L;
        public ArrayList<SheetEntity.Layers> layers;
        public ArrayList<SheetEntity.Views> views;

    }

    public static class ObjectNode implements Serializable {
        public Map<String, String> properties = new HashMap<>();
        public boolean isVisible = true;

        /**
         * For each field under the looked-up node, keeps the text of the first element of its
         * array value and skips fields without one. The lookup result is used without a null
         * check, so the input must contain that node.
         */
        @JsonSetter("properties")
        public void setProperties(JsonNode propertiesJson) {
            if (propertiesJson != null) {
                JsonNode properties = propertiesJson.get("");
                Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();

                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> next = fields.next();
                    if (next != null && next.getValue() != null && next.getValue().get(0) != null) {
                        this.properties.put(next.getKey(), next.getValue().get(0).asText());
                    }
                }
            }
        }
    }

    public static class Property {
        public String key;
        public String value;
    }

    public static class Views implements Serializable {

        private static final long serialVersionUID = 456148975808108053L;
        public Long x;
        public Long y;
        public Long width;
        public Long height;
        public String title;

    }

    public static class Layers implements Serializable {

        private static final long serialVersionUID = -5031635812921958609L;
        public String id;
        public String title;
    }

    /**
     * These names serve both as database column names for DbBinder and as the JSON keys given to
     * the JsonSetter methods, so renaming one changes both mappings.
     */
    public static class COLUMNS extends BaseEntity.COLUMNS {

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
    	public static final String VIEWING_SERVICE_URN = "viewering_service_urn";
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
    	public static final String NODES_JSON = "nodes_local_uri";
    	public static final String VIEWS_JSON = "view_local_uri";
    }

    /**
     * Parsed from info3dAsJson in OnInitiatingFromCursor; the nodes URL object round-trips through
     * the getter and setter below under the key nodes_url.
     */
    public static class Info3D implements Serializable{

        private static final long serialVersionUID = -3256378081421604956L;
        public static final String NODES_URL = "nodes_url";
        @JsonIgnore
        public DownloadFileData nodesUrlDownloadData;

        @JsonProperty(NODES_URL)
        public DownloadFileData getNodesUrl() {
            return nodesUrlDownloadData;
        }

        /**
         * Re-serializes the node to text and parses it into DownloadFileData with fromJsonSafe; a
         * null node leaves the previous value.
         */
        @JsonSetter(NODES_URL)
        public void setNodesUrl(JsonNode nodesUrl) {
            String nodesUrlString = nodesUrl != null ? nodesUrl.toString() : null;

            if(nodesUrlString != null) {
                nodesUrlDownloadData = AppUtils.fromJsonSafe(nodesUrlString, DownloadFileData.class);
            }
        }

    }
}
