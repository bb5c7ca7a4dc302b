/*
 * Models one file both as a row of the content provider table "FileEntity" and as a Jackson-mapped
 * API object, and derives display and download state from both. API JSON arrives through the
 * @JsonSetter methods, which keep the raw node text in a string field and immediately derive a
 * parsed field from it. Rows loaded from the provider pass through OnInitiatingFromCursor, which
 * rebuilds those same parsed fields from the stored strings. Static helpers write single columns
 * back through a ContentResolver, either synchronously or through an AsyncQueryHandler. Before an
 * API copy replaces the stored row, savePreviousLocalData merges device-only state from that row
 * into the new instance.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.sdk.controller.DownloadHelper;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileEntity extends StorageEntity implements Serializable {

    private static final long serialVersionUID = 350525862192465059L;

    public static final String TABLE_NAME = "FileEntity";
    /**
     * Placeholder parent id that setPublicLinkFile assigns, so public-link files are grouped under
     * a parent that is not a real folder.
     */
    public static final String PUBLIC_FILE_DUMMY_PARENT = "-789";
    /**
     * Placeholder parent id that setSampleDesign assigns to sample design files.
     */
    public static final String SAMPLE_DESIGN_DUMMY_PARENT = "-678";

    private static final String TAG = "FileEntity";

    // Files formats
    private static final String EXT_RVT = "rvt";
    private static final String EXT_DWG = "dwg";
    private static final String EXT_NWD = "nwd";
    private static final String EXT_IFC = "ifc";
    private static final String EXT_DWF = "dwf";
    private static final String EXT_DWFX = "dwfx";

    /**
     * Built once from the table name and the inherited AUTHORITY. contentUri() returns this value,
     * and every static update and query in this class targets it.
     */
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    public static long LAST_UPDATE_NOT_FETCHED_YET = -1L;

    @DbBinder(dbName = COLUMNS.VIEWS)
    public Integer views;

    @DbBinder(dbName = COLUMNS.PERMALINK)
    public String permalink;

    @DbBinder(dbName = COLUMNS.VERSION_ID)
    public String version_id;

    /**
     * Fed by the API key "mime_type". When it is null, getMimeType fills it lazily from
     * FileTypeHelper.
     */
    @JsonProperty("mime_type")
    @DbBinder(dbName = COLUMNS.MIME_TYPE)
    public String mimeTypeRaw;

    /**
     * Holds the raw JSON text of the translated_formats node, quotes included, for example
     * "\"lmv\"". setModelFields and isModelFile strip the quotes before they compare it.
     */
    @DbBinder(dbName = COLUMNS.TRANSLATED_FORMATS)
    public String translatedFormats;

    /**
     * Set to the current millis the first time setTranslationNotificationType is asked to notify.
     * A non-null, nonzero value means a notification id is already assigned.
     */
    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID)
    @JsonIgnore
    public Long translationNotificationId;

    /**
     * Persisted JSON form of preUploadFileRequest. OnInitiatingFromCursor parses it back when the
     * row is loaded.
     */
    @DbBinder(dbName = COLUMNS.PRE_UPLOAD_FILE_REQUEST)
    public String preUploadFileRequestJson;

    public PreUploadFileRequest preUploadFileRequest;

    /**
     * For uploads created by newUploadFileInstance, this is the local file path the upload reads
     * from.
     */
    @DbBinder(dbName = COLUMNS.LOCAL_URI)
    @JsonIgnore
    public String localLocation;

    /**
     * Lazy cache for isModelFile(): it stays null until the first call. After that call, later
     * changes to translatedFormats do not change the cached answer.
     */
    @JsonIgnore
    private Boolean isModelFile = null;

    @DbBinder(dbName = COLUMNS.PATH)
    @JsonIgnore
    public String path;

    /**
     * Holds the last accessed time to the file
     */
    @DbBinder(dbName = COLUMNS.LAST_ACCESSED)
    @JsonIgnore
    public long lastAccessed = 0;

    @DbBinder(dbName = COLUMNS.IS_OFFLINE_BY_DEMAND)
    @JsonIgnore
    public Boolean isOfflineByDemand;

    @DbBinder(dbName = COLUMNS.IS_PUBLIC_LINK)
    @JsonIgnore
    public Boolean isPublicLink;

    @DbBinder(dbName = COLUMNS.PUBLIC_SIGNED_URL)
    @JsonIgnore
    @Deprecated
    public String publicLinkSignedUrl;

    /**
     * Boxed, so it can be null until it is loaded. setFileOfflineAvailability writes only the
     * column, not this field.
     */
    @DbBinder(dbName = COLUMNS.IS_READY_FOR_OFFLINE)
    @JsonIgnore
    public Boolean isReadyForOffline;

    @DbBinder(dbName = COLUMNS.NOTIFY_WHEN_READY)
    public boolean notifyWhenReady;

    @DbBinder(dbName = COLUMNS.LAST_SYNC)
    @JsonIgnore
    public Long lastSync;

    @DbBinder(dbName = COLUMNS.ACTIVITY_TO_OPEN_FILE)
    @JsonIgnore
    public String activityToOpenFile;

    /**
     * Version id captured when the file was made available offline. setFileOfflineAvailability
     * writes "" here when offline availability is turned off.
     */
    @DbBinder(dbName = COLUMNS.VERSION_ID_AT_DOWNLOAD)
    @JsonIgnore
    public String versionIdAtDownload;

    /**
     * Last-modified millis captured at download. setDownloadResult compares it against
     * getLastModified() to decide ShouldSync, and null or 0 turns that check off.
     */
    @DbBinder(dbName = COLUMNS.MODIFIED_MS_AT_DOWNLOAD)
    @JsonIgnore
    public Long modifiedMsAtDownload;

    @DbBinder(dbName = COLUMNS.DOWNLOAD_FILE_DATA_RAW)
    @JsonIgnore
    public String downloadMetaDataRawString;

    /**
     * Parsed form of downloadMetaDataRawString. It is rebuilt on each setDownloadData() call and
     * on each getDownloadMetaData() call.
     */
    @JsonIgnore
    public DownloadFileData downloadMetaData;

    /**
     * removePreviousLocalData sets this to "" rather than null, and getOfflineAndOpenInFiles
     * selects rows where this column IS NOT NULL.
     */
    @DbBinder(dbName = COLUMNS.LOCAL_DOWNLOAD_PATH)
    @JsonIgnore
    public String localDownloadPath;

    @DbBinder(dbName = COLUMNS.MANIFEST_REQUEST_TIME_STAMP)
    @JsonIgnore
    public Long manifestRequestTimeStamp;

    @DbBinder(dbName = COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP)
    @JsonIgnore
    public long manifestFirstRequestTimeStamp;

    @DbBinder(dbName = COLUMNS.MESSAGES_RAW)
    @JsonIgnore
    public String messagesRaw;

    @JsonIgnore
    public DownloadStatus downloadResult;

    @DbBinder(dbName = COLUMNS.TRANSLATION_STATUS)
    @JsonIgnore
    public String translatedStatusAsString;

    @JsonIgnore
    public TranslationStatus translatedStatus;

    @JsonIgnore
    public ArrayList<SheetDownloadStatus> sheets;

    @DbBinder(dbName = COLUMNS.SHEETS_DOWNLOAD_STATUS_JSON)
    @JsonIgnore
    public String sheetsJson;

    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_TYPE)
    @JsonIgnore
    public int requestTranslationType = RequestTranslationType.None.code;


    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_RESULT)
    @JsonIgnore
    public int requestTranslationResult = RequestTranslationResult.None.code;

    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME)
    @JsonIgnore
    public long requestTranslationUpdateStatusStartTime;

    @DbBinder(dbName = COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK)
    @JsonIgnore
    public long requestTranslationUpdateStatusNextCheck;

    @DbBinder(dbName = COLUMNS.EXTENDED_INFO_LAST_UPDATE)
    @JsonIgnore
    public Long extendedInfoLastUpdate;

    @JsonIgnore
    public SheetsList sheetsList;

    @JsonIgnore
    public ArrayList<ModelMessageEntity> messages;

    @JsonIgnore
    public ModelType modelType;

    // SAMPLE DESIGN
    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_TITLE)
    @JsonIgnore
    public String sampleDesignTitle;

    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_ANALYTICS_VALUE)
    @JsonIgnore
    public String sampleDesignAnalyticsFilename;

    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_URL)
    @JsonIgnore
    public String sampleDesignUrl;

    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_SAMPLE)
    @JsonIgnore
    public boolean isSampleDesignFile;

    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_AEC)
    @JsonIgnore
    public boolean isSampleDesignAEC;

    @DbBinder(dbName = COLUMNS.SAMPLE_DESIGN_IS_2D)
    @JsonIgnore
    public boolean isSampleDesign2d;


    // END SAMPLE DESIGN

    public FileEntity() {
        super();
        // Marks every instance as a file entry of the shared storage table hierarchy.
        this.type = STORAGE_TYPE_FILE;
    }

    public static Uri contentUriWithoutHubFilter() {
        // Appends the query "?hub_id=ALL" to the string form of CONTENT_URI.
        return Uri.parse(CONTENT_URI.toString() + "?hub_id=ALL");
    }

    /**
     * This function will be triggered after all fields from DB were set in the entity
     */
    @Override
    public void OnInitiatingFromCursor() {
        // The inherited fields go first, because entitySourceRaw and the last-modified data used
        // further down come from the superclass. Sheets must be parsed before setDownloadResult,
        // because the download result is computed from them.
        super.OnInitiatingFromCursor();
        if (!TextUtils.isEmpty(sheetsJson)) {
            try {
                // If parsing fails, the stack trace is printed and sheets keeps its previous
                // value, usually null. DownloadHelper then receives null.
                sheets = AppUtils.fromJsonList(sheetsJson, SheetDownloadStatus.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (entitySourceRaw != null) {
            // The enum is resolved only when a raw code was stored. Otherwise entitySource keeps
            // whatever value it already had.
            entitySource = StorageEntity.EntitySource.findByCode(entitySourceRaw);
        }

        // setDownloadResult calls setModelFields again. This first call still sets modelType and
        // messages when the later steps do not change them.
        setModelFields();
        setDownloadResult();
        setDownloadData();

        if (preUploadFileRequestJson != null) {
            // Only a stored JSON value is parsed, so preUploadFileRequest stays null for files
            // that have no pending upload request.
            preUploadFileRequest = AppUtils.fromJsonSafe(preUploadFileRequestJson, PreUploadFileRequest.class);
        }
    }

    public void setSheets(ContentResolver contentResolver) {
        // Loads this file's SheetEntity rows by matching file_id. When the query returns no rows,
        // sheetsList keeps its previous value.
        Cursor sheetsCursor = contentResolver.query(SheetEntity.CONTENT_URI, null,
                "file_id =? ", new String[]{id}, null);
        if (sheetsCursor != null && sheetsCursor.moveToNext()) {
            sheetsList = new SheetsList(BaseApiEntitiesList.fillFromCursor(SheetEntity.class, sheetsCursor));
        }
    }

    public void updateEntityInAsync(ContentResolver contentResolver, ContentValues values) {
        // The update runs off the calling thread. Token -1 and a null cookie mean the completion
        // is not told apart from other updates.
        BaseEntity.UpdateEntityHandler asyncQueryHandler = new BaseEntity.UpdateEntityHandler(contentResolver);
        // The row is chosen with "_id LIKE ?", using this entity's id as the pattern.
        asyncQueryHandler.startUpdate(-1, null, contentUri(), values,
                "_id LIKE ?", new String[]{id.toString()});
    }

    public static void updateEntityInAsync(ContentResolver contentResolver, String id, ContentValues values) {
        // Static variant for callers that have only the id and no loaded entity.
        BaseEntity.UpdateEntityHandler asyncQueryHandler = new BaseEntity.UpdateEntityHandler(contentResolver);
        asyncQueryHandler.startUpdate(-1, null, CONTENT_URI, values,
                "_id LIKE ? ", new String[]{id});
    }

    public static void updateDownloadData(ContentResolver contentResolver, String id, String downloadFileData) {
        // Runs synchronously and writes only the raw download-data column. No in-memory entity is
        // updated.
        ContentValues values = new ContentValues();
        values.put(COLUMNS.DOWNLOAD_FILE_DATA_RAW, downloadFileData);
        contentResolver.update(CONTENT_URI, values, "_id LIKE ? ", new String[]{id});
    }


    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }

    public void setLastAccess(ContentResolver contentResolver, long lastAccessed) {
        // The field changes at once, while the row is written later by the async handler, so
        // readers of the DB may briefly see the old value.
        this.lastAccessed = lastAccessed;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.LAST_ACCESSED, lastAccessed);
        updateEntityInAsync(contentResolver, values);
    }

    public void setLastAccessToNow(ContentResolver contentResolver) {
        setLastAccess(contentResolver, System.currentTimeMillis());
    }

    public void setIsOfflineByDemand(ContentResolver contentResolver, boolean isOfflineByDemand) {
        this.isOfflineByDemand = isOfflineByDemand;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.IS_OFFLINE_BY_DEMAND, isOfflineByDemand);
        updateEntityInAsync(contentResolver, values);
    }

    public void setFileOfflineAvailability(ContentResolver contentResolver, boolean isReadyForOffline) {
        // Does not change the in-memory isReadyForOffline or snapshot fields. Only the row is
        // updated.
        ContentValues values = new ContentValues();
        values.put(COLUMNS.IS_READY_FOR_OFFLINE, isReadyForOffline);
        // When the file becomes available, the current last-modified value is captured as the
        // download snapshot. When it stops, 0 is stored so setDownloadResult skips the ShouldSync
        // check.
        values.put(COLUMNS.MODIFIED_MS_AT_DOWNLOAD,
                isReadyForOffline ? getLastModified() : 0L);
        // Stores the versionIdAtDownload field as it is now when the file becomes available, and
        // "" when it stops.
        values.put(COLUMNS.VERSION_ID_AT_DOWNLOAD, isReadyForOffline ? versionIdAtDownload : "");

        updateEntityInAsync(contentResolver, values);
    }

    public void setTranslationStatus() {
        if (translatedStatusAsString != null) {
            // Integer.valueOf parses the stored text, so "1" gives Finished and "7" gives Unknown
            // via findByCode. Text that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            this.translatedStatus = TranslationStatus.findByCode(Integer.valueOf(translatedStatusAsString));
        }
    }

    @JsonSetter("translation_status")
    public void setTranslatedStatus(JsonNode translationStatusNode) {
        if (translationStatusNode != null) {
            translatedStatusAsString = translationStatusNode.toString();
            setTranslationStatus();
        }
    }

    @JsonSetter("translated_formats")
    public void setTranslationFormats(JsonNode translatedFormatsNode) {
        if (translatedFormatsNode != null) {
            translatedFormats = translatedFormatsNode.toString();
            setModelFields();
        }
    }

    public void setNextTranslationCheckTime(ContentResolver contentResolver, long nextCheck) {
        // Unlike most setters here, this one writes synchronously on the calling thread.
        this.requestTranslationUpdateStatusNextCheck = nextCheck;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK, requestTranslationUpdateStatusNextCheck);
        contentResolver.update(CONTENT_URI, values, "_id LIKE ? ",
                new String[]{id});
    }

    public static void setTranslationNotificationType(ContentResolver contentResolver, String id,
                                                      FileEntity fileEntity,
                                                      RequestTranslationType type,
                                                      boolean isToNotify,
                                                      boolean shouldUpdateInAsync) {
        // Example: if now is 1000 and minCheckDelay is 60000, nextCheck becomes 61000.
        long now = System.currentTimeMillis();
        long nextCheck = now + FileTranslationUpdatesService.minCheckDelay;
        ContentValues values = new ContentValues();
        // The in-memory entity is optional. When it is null, only the row is changed, identified
        // by id.
        if (fileEntity != null) {
            fileEntity.requestTranslationType = type.code;
            fileEntity.requestTranslationResult = RequestTranslationResult.InProgress.code;
            fileEntity.requestTranslationUpdateStatusStartTime = now;
            fileEntity.requestTranslationUpdateStatusNextCheck = nextCheck;
        }
        values.put(COLUMNS.REQUEST_TRANSLATION_TYPE, type.code);
        values.put(COLUMNS.REQUEST_TRANSLATION_RESULT, RequestTranslationResult.InProgress.code);
        values.put(COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME, now);
        values.put(COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK, nextCheck);

        // Despite its name, this is true when the entity already carries a nonzero notification
        // id. In that case the existing id is kept and not replaced.
        boolean shouldSetNotification = (fileEntity != null && fileEntity.translationNotificationId != null && fileEntity.translationNotificationId != 0);
        // When no entity is passed, any request that asks for a notification writes a new id equal
        // to now.
        if (isToNotify && !shouldSetNotification) {
            // set the time of the notification
            Log.wtf(TAG, "set notification value");
            if (fileEntity != null) {
                fileEntity.translationNotificationId = now;
            }
            values.put(COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID, now);
        } else {
            Log.wtf(TAG, "NOT set notification value");
        }

        Log.d(TAG, "File type updated : " + id + " - " + type.code + " - " + now);

        // The async path returns before the row changes. The sync path blocks until the provider
        // update finishes.
        if (shouldUpdateInAsync) {
            updateEntityInAsync(contentResolver, id, values);
        } else {
            contentResolver.update(CONTENT_URI, values, "_id LIKE ?",
                    new String[]{id});
        }
    }


    public static void setTranslationNotificationResult(ContentResolver contentResolver, String id,
                                                        FileEntity fileEntity,
                                                        RequestTranslationResult result,
                                                        boolean shouldUpdateInAsync) {

        if (fileEntity != null) {
            fileEntity.requestTranslationResult = result.code;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMNS.REQUEST_TRANSLATION_RESULT, result.code);

        Log.d(TAG, "File result updated : " + result.code);


        if (shouldUpdateInAsync) {
            updateEntityInAsync(contentResolver, id, values);
        } else {
            contentResolver.update(CONTENT_URI, values, "_id LIKE ?",
                    new String[]{id});
        }
    }

    public static void getFileEntity(ContentResolver contentResolver, final String fileId, final OnQueryComplete listener) {
        // AsyncQueryHandler delivers onQueryComplete on the thread that created it, so that thread
        // needs a Looper.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(contentResolver) {
            @Override
            protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Exactly one listener method runs per query. It is Successful only when a row
                // exists and createFromCursor builds an entity from it.
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        FileEntity fileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
                        if (fileEntity != null) {
                            if (listener != null) {
                                listener.Successful(fileEntity);
                            }
                        } else {
                            Log.w(TAG, "onFileNotFound with id: " + fileId);
                            if (listener != null) {
                                listener.onFileNotFound();
                            }
                        }
                    } else {
                        Log.w(TAG, "onFileNotFound with id: " + fileId);
                        if (listener != null) {
                            listener.onFileNotFound();
                        }
                    }
                } else {
                    Log.w(TAG, "onFileNotFound with id: " + fileId);
                    if (listener != null) {
                        listener.onFileNotFound();
                    }
                }
                // The cursor is closed after the listener returns, so listeners must not keep it.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };

        queryHandler.startQuery(-1, null, CONTENT_URI, null,
                "_id =?", new String[]{fileId}, null);
    }

    public static List<FileEntity> getOfflineAndOpenInFiles(Context context) {
        // Returns null, not an empty list, when the cursor is null or has no matching rows.
        List<FileEntity> files = null;
        // Matches rows that are ready for offline use (stored as "1") or that have any local
        // download path. The empty string left by removePreviousLocalData also counts as not null.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                COLUMNS.IS_READY_FOR_OFFLINE + " = ? OR " + COLUMNS.LOCAL_DOWNLOAD_PATH + " IS NOT NULL ",
                new String[]{"1"}, null);
        if (cursor != null && cursor.getCount() > 0) {
            files = new ArrayList<>();
            while (cursor.moveToNext()) {
                files.add(createFromCursor(FileEntity.class, cursor));
            }
        }
        return files;
    }

    /**
     * Sets the first manifest request time only once per file. If the row is missing, nothing is
     * written.
     */
    public static void setManifestInitialTimeStamp(ContentResolver contentResolver, String id, long lastManifestCheckTime) {
        Cursor cursor = null;
        cursor = contentResolver
                .query(CONTENT_URI,
                        new String[]{COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP},
                        "_id = ? ", new String[]{id},
                        null);
        if (cursor != null && cursor.moveToFirst()) {
            long first = cursor.getLong(0);
            // A stored 0 means the value was never set. Any nonzero value is left as it is,
            // keeping the earliest time.
            if (first == 0) {
                //set first
                BaseEntity.UpdateEntityHandler asyncQueryHandler = new BaseEntity.UpdateEntityHandler(contentResolver);
                ContentValues values = new ContentValues();
                values.put(COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP, lastManifestCheckTime);
                // This write is asynchronous, while the read above blocks the caller.
                asyncQueryHandler.startUpdate(0, null, CONTENT_URI, values,
                        "_id = ? ", new String[]{id});
            }
        }
        AppUtils.closeCursor(cursor);
    }

    /**
     * Returns 0 both when no row matches the id and when the first fetch time was never set.
     */
    public static long getFirstManifestFetchTime(ContentResolver contentResolver, String id) {
        long first = 0;
        Cursor cursor = contentResolver.query(CONTENT_URI, new String[]{COLUMNS.MANIFEST_REQUEST_FIREST_TIME_STAMP},
                "_id = ? ", new String[]{id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            first = cursor.getLong(0);
        }
        AppUtils.closeCursor(cursor);
        return first;
    }

    /**
     * @return true if the cursor had a fileEntity with this entity's id.
     */
    public boolean savePreviousLocalData(ContentResolver contentResolver, boolean isDownloadedFile) {
        // Merges device-only state from the stored row into this freshly received entity before it
        // replaces the row. Some fields are always copied; others are copied only when this entity
        // still holds its default.
        Cursor cursor = null;
        FileEntity fileEntityFromCursor = null;
        try {
            String[] columnsToBeFetched = new String[]{
                    "response_version",
                    COLUMNS.LAST_SYNC,
                    COLUMNS.SHEETS_DOWNLOAD_STATUS_JSON,
                    COLUMNS.ACTIVITY_TO_OPEN_FILE,
                    COLUMNS.LOCAL_URI,
                    COLUMNS.LAST_ACCESSED,
                    COLUMNS.NOTIFY_WHEN_READY,
                    COLUMNS.MANIFEST_REQUEST_TIME_STAMP,
                    COLUMNS.IS_READY_FOR_OFFLINE,
                    COLUMNS.VERSION_ID,
                    COLUMNS.MODIFIED_MS_AT_DOWNLOAD,
                    COLUMNS.VERSION_ID_AT_DOWNLOAD,
                    COLUMNS.IS_OFFLINE_BY_DEMAND,
                    COLUMNS.TRANSLATED_FORMATS,
                    COLUMNS.TRANSLATION_STATUS,
                    "local_thumbnail",
                    "thumbnail",
                    "parent",
                    "IS_SYNCING",
                    "upload_status",
                    "SYNCING_TYPE",
                    COLUMNS.REQUEST_TRANSLATION_TYPE,
                    COLUMNS.REQUEST_TRANSLATION_RESULT,
                    COLUMNS.REQUEST_TRANSLATION_UPDATE_START_TIME,
                    COLUMNS.REQUEST_TRANSLATION_UPDATE_NEXT_CHECK,
                    COLUMNS.REQUEST_TRANSLATION_NOTIFICATION_ID,
                    COLUMNS.MESSAGES_RAW,
                    COLUMNS.LOCAL_DOWNLOAD_PATH,
                    COLUMNS.DOWNLOAD_FILE_DATA_RAW,
                    COLUMNS.PRE_UPLOAD_FILE_REQUEST,
                    COLUMNS.MIME_TYPE,
                    "actions_json",
            };
            // Only the listed columns are fetched, so fileEntityFromCursor carries stored values
            // just for those. Its other fields keep their defaults.
            cursor = contentResolver
                    .query(CONTENT_URI,
                            columnsToBeFetched,
                            FileEntity.TABLE_NAME + "._id = ?",
                            new String[]{this.id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileEntityFromCursor = BaseEntity.createFromCursor(FileEntity.class, cursor);
                if (fileEntityFromCursor != null) {
                    /*
                     * set the local data from the latest db entry, so if this file can have local info that
                     * is better than the file that in some few milliseconds will replace it in the db
                     */
                    this.lastSync = fileEntityFromCursor.lastSync;
                    // Sheet download progress exists only on the device, so the stored value
                    // always wins.
                    this.sheetsJson = fileEntityFromCursor.sheetsJson;

                    // An activity already chosen on this instance is kept. Otherwise the stored
                    // one is used.
                    if (this.activityToOpenFile == null) {
                        this.activityToOpenFile = fileEntityFromCursor.activityToOpenFile;
                    }

                    this.localLocation = fileEntityFromCursor.localLocation;
                    this.notifyWhenReady = fileEntityFromCursor.notifyWhenReady;
                    this.lastAccessed = fileEntityFromCursor.lastAccessed;
                    this.isReadyForOffline = fileEntityFromCursor.isReadyForOffline;
                    this.versionIdAtDownload = fileEntityFromCursor.versionIdAtDownload;
                    this.modifiedMsAtDownload = fileEntityFromCursor.modifiedMsAtDownload;
                    this.isOfflineByDemand = fileEntityFromCursor.isOfflineByDemand;

                    // Sync state is local, so it is always taken from the stored row.
                    this.isSyncing = fileEntityFromCursor.isSyncing;
                    this.syncingType = fileEntityFromCursor.syncingType;

                    if (manifestRequestTimeStamp == null) {
                        manifestRequestTimeStamp = fileEntityFromCursor.manifestRequestTimeStamp;
                    }

                    // An upload status of NONE counts as "not set", so a stored PENDING or
                    // COMPLETED status survives the refresh.
                    if (uploadStatus == UploadStatus.NONE.getStatusCode()) {
                        uploadStatus = fileEntityFromCursor.uploadStatus;
                    }

                    // This block and the ones below take stored translation request state only
                    // where this instance still has the defaults None, null or 0.
                    if (requestTranslationResult == RequestTranslationResult.None.code) {
                        requestTranslationResult = fileEntityFromCursor.requestTranslationResult;
                    }
                    if (requestTranslationType == RequestTranslationType.None.code) {
                        requestTranslationType = fileEntityFromCursor.requestTranslationType;
                    }
                    if (translationNotificationId == null) {
                        translationNotificationId = fileEntityFromCursor.translationNotificationId;
                    }
                    if (requestTranslationUpdateStatusStartTime == 0) {
                        requestTranslationUpdateStatusStartTime = fileEntityFromCursor.requestTranslationUpdateStatusStartTime;
                    }
                    if (requestTranslationUpdateStatusNextCheck == 0) {
                        requestTranslationUpdateStatusNextCheck = fileEntityFromCursor.requestTranslationUpdateStatusNextCheck;
                    }

                    // An empty incoming value takes the stored formats. When both are present and
                    // differ, for example stored "\"lmv\"" against incoming "\"fysc\"", the
                    // manifest time is reset to 0, overriding any value copied above.
                    if (TextUtils.isEmpty(translatedFormats) && !TextUtils.isEmpty(fileEntityFromCursor.translatedFormats)) {
                        translatedFormats = fileEntityFromCursor.translatedFormats;
                    } else if (!TextUtils.isEmpty(fileEntityFromCursor.translatedFormats) &&
                            !TextUtils.isEmpty(translatedFormats) &&
                            !fileEntityFromCursor.translatedFormats.equals(translatedFormats)) {
                        manifestRequestTimeStamp = 0L;
                    }

                    if (TextUtils.isEmpty(translatedStatusAsString) && !TextUtils.isEmpty(fileEntityFromCursor.translatedStatusAsString)) {
                        translatedStatusAsString = fileEntityFromCursor.translatedStatusAsString;
                    }

                    this.lastAccessed = fileEntityFromCursor.lastAccessed;
                    // The old remote thumbnail is reused only for downloaded files and only when
                    // the API sent none.
                    if (getThumbnail() == null && isDownloadedFile && !TextUtils.isEmpty(fileEntityFromCursor.getThumbnail())) {
                        //use the old thumbnail
                        this.setThumbnail(fileEntityFromCursor.getThumbnail());
                    }

                    if (this.localThumbnail == null && !TextUtils.isEmpty(fileEntityFromCursor.localThumbnail)) {
                        this.localThumbnail = fileEntityFromCursor.localThumbnail;
                    }

                    if (this.messagesRaw == null && !TextUtils.isEmpty(fileEntityFromCursor.messagesRaw)) {
                        this.messagesRaw = fileEntityFromCursor.messagesRaw;
                        // The raw text is parsed at once, so messages matches the copied
                        // messagesRaw.
                        setMessagesFromRaw();
                    }

                    if (this.parent == null && !TextUtils.isEmpty(fileEntityFromCursor.parent)) {
                        this.parent = fileEntityFromCursor.parent;
                    }

                    if (localDownloadPath == null && !TextUtils.isEmpty(fileEntityFromCursor.localDownloadPath)) {
                        localDownloadPath = fileEntityFromCursor.localDownloadPath;
                    }

                    if (this.downloadMetaDataRawString == null && !TextUtils.isEmpty(fileEntityFromCursor.downloadMetaDataRawString)) {
                        this.downloadMetaDataRawString = fileEntityFromCursor.downloadMetaDataRawString;
                    }

                    if (this.actionsJson == null && !TextUtils.isEmpty(fileEntityFromCursor.actionsJson)) {
                        Log.wtf(TAG, "Save actions from cursor - they were null");
                        this.actionsJson = fileEntityFromCursor.actionsJson;
                    }

                    // isReadyForOffline now holds the stored value copied above. Only an
                    // offline-ready file keeps the stored responseVersion when none arrived.
                    if (isReadyForOffline) {
                        if (this.responseVersion == null) {
                            Log.wtf(TAG, "Insert Set fileEntityFromCursor.responseVersion " + fileEntityFromCursor.responseVersion + " from cursor");
                            this.responseVersion = fileEntityFromCursor.responseVersion;
                        } else {
                            Log.wtf(TAG, "Insert " + this.responseVersion + " from entity");
                        }
                    }

                    // Check if the updated file differs from the file in DB
                    if (this.getLastModified() != fileEntityFromCursor.getLastModified()) {
                        removePreviousLocalData();
                    }
                }

            }
        } finally {
            // The cursor is closed even when building the entity throws.
            AppUtils.closeCursor(cursor);
        }
        // True only when a stored row was found and turned into an entity, whether or not any
        // field changed.
        return fileEntityFromCursor != null;
    }

    private void removePreviousLocalData() {
        //remove sync data
        localDownloadPath = "";
    }

    @JsonSetter("download_file_data")
    public void setDownloadData(JsonNode downloadActionData) {
        if (downloadActionData != null) {
            downloadMetaDataRawString = AppUtils.toJson(downloadActionData);
            setDownloadData();
        }
    }

    private void setDownloadData() {
        // Re-parses the stored text on every call and replaces any earlier downloadMetaData
        // object.
        downloadMetaData = AppUtils.fromJsonSafe(downloadMetaDataRawString, DownloadFileData.class);
    }

    @JsonProperty("download_file_data")
    public DownloadFileData getDownloadMetaData() {
        // Re-parses before returning, so the serialized value always reflects
        // downloadMetaDataRawString rather than any direct change to downloadMetaData.
        setDownloadData();
        return downloadMetaData;
    }

    public String readableSize() {
        // If formatByteSize throws IllegalArgumentException, the placeholder "-" is returned.
        String retVal = "-";//use retval in case the try fails
        try {
            retVal = AppUtils.formatByteSize(this.sizeInBytes);
        } catch (IllegalArgumentException e) {
        }
        return retVal;
    }

    public String getMimeType() {
        if (mimeTypeRaw == null) {
            // The resolved type is cached in the DB-bound field, so later calls skip
            // FileTypeHelper.
            mimeTypeRaw = FileTypeHelper.getMimeType(this);
        }
        return mimeTypeRaw;
    }

    public void setDownloadResult() {
        // A null result from DownloadHelper falls back to ShouldDownload.
        this.downloadResult = DownloadHelper.getDownloadResult(sheets);
        if (this.downloadResult == null) {
            this.downloadResult = DownloadStatus.ShouldDownload;
        }

        // Example: modifiedMsAtDownload is 1000 and getLastModified() is 2000, so Ready becomes
        // ShouldSync. If getLastModified() is 1000 or 0, the status stays Ready.
        if ((this.downloadResult.equals(DownloadStatus.Ready) || this.downloadResult.equals(DownloadStatus.ReadyForOffline)) && this.modifiedMsAtDownload != null && this.modifiedMsAtDownload != 0) {
            if (this.getLastModified() > 0 && this.getLastModified() > this.modifiedMsAtDownload) {
                this.downloadResult = DownloadStatus.ShouldSync;
            }
        }

        // Also refreshes translatedStatus and modelType, so one call brings all derived state in
        // line with the raw fields.
        setTranslationStatus();
        setModelFields();
    }

    @Override
    @JsonIgnore
    public NovaActions.NovaSingleAction getDeleteAction() {
        // getAction returns the delete action this file advertises, looked up by its enum key.
        return getAction(NovaActions.NovaActionsEnum.deleteFile);
    }

    @Override
    public String tableName() {
        return FileEntity.TABLE_NAME;
    }

    public static FileEntity newUploadFileInstance(String id, String pathToFile, String fileName, String fileExternalSite) {
        // Builds a local placeholder for a pending upload. It is not stored here, and
        // isSuccessfulStatus returns false for it because its status is PENDING.
        FileEntity file = new FileEntity();
        file.id = id;
        file.externalSite = fileExternalSite;
        file.name = fileName;
        file.localLocation = pathToFile;
        file.setThumbnail("file://" + pathToFile);
        long now = System.currentTimeMillis();
        file.created_ms = now;
        file.lastModified = new LastModified(now);
        file.uploadStatus = UploadStatus.PENDING.getStatusCode();
        return file;
    }

    @JsonIgnore
    public NovaActions.NovaSingleAction getTriggerTranslationAction() {
        return getAction(NovaActions.NovaActionsEnum.triggerTranslation);
    }

    @JsonIgnore
    public NovaActions.NovaSingleAction reportFileView() {
        return getAction(NovaActions.NovaActionsEnum.addViewFileActivity);
    }

    // Utils
    public boolean isModelFile() {
        if (isModelFile == null) {
            this.isModelFile = false;
            // Quotes are blanked and the text trimmed. "\"\"" becomes empty and gives false, while
            // "\"lmv\"" gives true.
            if (!TextUtils.isEmpty(translatedFormats) && translatedFormats.replace('"', ' ').trim().length() > 0) {
                this.isModelFile = true;
            }
        }
        return this.isModelFile;
    }

    private void setMessagesFromRaw() {
        // An empty raw value, or a parse failure, leaves messages as it was.
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                messages = AppUtils.fromJsonList(messagesRaw, ModelMessageEntity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPublicLink() {
        // Treats null, meaning never loaded, as false.
        return this.isPublicLink != null && this.isPublicLink;
    }

    public boolean isSuccessfulStatus() {
        // NONE counts as success because entities that never went through an upload carry that
        // status.
        return this.uploadStatus == UploadStatus.COMPLETED.getStatusCode() || this.uploadStatus == UploadStatus.NONE.getStatusCode();
    }

    /**
     * Indicates if the file is part of AEC discpline
     * We consider all RVT, NWD, DWG, IFC as AEC files, as well as AEC sample designs
     */
    public boolean isAecFile() {
        boolean isAec = false;
        isAec = isSampleDesignAEC;
        // The extension is the text after the last dot, compared case-sensitively. "a.RVT" does
        // not match, and a name with no dot is compared whole. A sample flagged AEC counts even
        // when its extension does not match.
        if (!TextUtils.isEmpty(name)) {
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if (!TextUtils.isEmpty(extension) && (extension.equals(EXT_RVT) || extension.equals(EXT_NWD) || extension.equals(EXT_DWG) || extension.equals(EXT_IFC))) {
                isAec = true;
            }
        }
        return isAec;
    }

    /**
     * Indicates if this file might be AEC.
     * DWF and DWFX are these kinds.
     */
    public boolean isMaybeAecFile() {
        boolean isAec = false;
        // Uses the same extension rule as isAecFile, but checks only dwf and dwfx, and sample
        // flags are ignored.
        if (!TextUtils.isEmpty(name)) {
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if (!TextUtils.isEmpty(extension) && (extension.equals(EXT_DWF) || extension.equals(EXT_DWFX))) {
                isAec = true;
            }
        }
        return isAec;
    }

    public void setModelFields() {
        if (!TextUtils.isEmpty(translatedFormats)) {
            // "\"lmv\"" becomes "lmv" after the quotes are blanked and the text trimmed, which
            // equals the lowercased name of LMV.
            String modelType = translatedFormats.replace('"', ' ').trim();
            if (modelType.equals(ModelType.LMV.toString().toLowerCase())) {
                this.modelType = ModelType.LMV;
            } else if (modelType.equals(ModelType.FYSC.toString().toLowerCase())) {
                this.modelType = ModelType.FYSC;
            }
        }
        // Also refreshes messages, so callers that set formats get parsed messages too.
        setMessagesFromRaw();
    }

    public void setPublicLinkFile() {
        // Tags the file with storage_type "1" and the public placeholder parent.
        this.storage_type = "1";
        this.parent = PUBLIC_FILE_DUMMY_PARENT;
    }

    /**
     * Turns a sample design description into a local file entry. Thumbnail, title and flags are
     * copied, and an id is derived.
     */
    public void setSampleDesign(SampleDesignEntity sampleDesign) {
        this.sampleDesignAnalyticsFilename = sampleDesign.getAnalyticsFilename();
        this.sampleDesignUrl = sampleDesign.getLink();
        this.sampleDesignTitle = sampleDesign.getLabel();

        this.setThumbnail(sampleDesign.getThumbnail());

        isSampleDesignFile = true;
        isSampleDesignAEC = sampleDesign.isAEC();
        isSampleDesign2d = sampleDesign.is2d();

        this.entitySourceRaw = EntitySource.Qontext.getCode();
        this.name = sampleDesign.getLabel();
        // The id is the filename's String.hashCode, which is fixed by the language. The same
        // filename always gives the same id, and the value can be negative.
        this.id = String.valueOf(sampleDesign.getFilename().hashCode());
        this.storage_type = "1";

        this.parent = SAMPLE_DESIGN_DUMMY_PARENT;
        // A label with no dot counts as a Fusion design and overrides the Qontext source set
        // above.
        if (!name.contains(".")) {
            // it is/was a fusion file
            this.entitySourceRaw = EntitySource.Fusion.getCode();
        }
    }

    public static class COLUMNS extends StorageEntity.COLUMNS {
        public static final String VIEWS = "views";
        public static final String PERMALINK = "permalink";
        public static final String MIME_TYPE = "mime_type";
        public static final String VERSION_ID = "version_id";
        public static final String EXTENDED_INFO_LAST_UPDATE = "extended_info_last_update";
        public static final String TRANSLATED_FORMATS = "translated_formats";
        public static final String PUBLIC_SIGNED_URL = "public_signed_url";
        public static final String PATH = "file_path";
        public static final String LAST_ACCESSED = "LAST_ACCESSED";
        public static final String IS_OFFLINE_BY_DEMAND = "IS_OFFLINE_BY_DEMAND";
        public static final String IS_PUBLIC_LINK = "is_public_link";
        public static final String IS_READY_FOR_OFFLINE = "IS_READY_FOR_OFFLINE";
        public static final String NOTIFY_WHEN_READY = "NOTIFY_WHEN_READY";
        public static final String LAST_SYNC = "last_sync";
        public static final String ACTIVITY_TO_OPEN_FILE = "download_activity_to_open";
        public static final String LOCAL_URI = "LOCAL_URI";
        public static final String VERSION_ID_AT_DOWNLOAD = "VERSION_ID_AT_DOWNLOAD";
        public static final String MODIFIED_MS_AT_DOWNLOAD = "MODIFIED_MS_AT_DOWNLOAD";
        public static final String LOCAL_DOWNLOAD_PATH = "local_download_path";
        public static final String DOWNLOAD_FILE_DATA_RAW = "download_file_data";
        public static final String MANIFEST_REQUEST_TIME_STAMP = "manifest_request_time_stamp";
        public static final String MANIFEST_REQUEST_FIREST_TIME_STAMP = "manifest_request_first_time_stamp";
        public static final String MESSAGES_RAW = "messagesRaw";
        public static final String SIZE = "size_in_bytes";
        public static final String REQUEST_TRANSLATION_TYPE = "request_translation_update";
        public static final String REQUEST_TRANSLATION_RESULT = "request_translation_update_result";
        public static final String REQUEST_TRANSLATION_UPDATE_START_TIME = "request_translation_update_start_time";
        public static final String REQUEST_TRANSLATION_UPDATE_NEXT_CHECK = "request_translation_update_next_check";
        public static final String REQUEST_TRANSLATION_NOTIFICATION_ID = "request_translation_notification_id";
        public static final String TRANSLATION_STATUS = "translation_status";
        public static final String SHEETS_DOWNLOAD_STATUS_JSON = "sheet_download_status_json";

        public static final String PRE_UPLOAD_FILE_REQUEST = "pre_upload_file_request";

        // Sample design
        public static final String SAMPLE_DESIGN_TITLE = "sample_title";
        public static final String SAMPLE_DESIGN_ANALYTICS_VALUE = "sample_analytics_value";
        public static final String SAMPLE_DESIGN_URL = "sample_url";
        public static final String SAMPLE_DESIGN_IS_SAMPLE = "sample_is_sample";
        public static final String SAMPLE_DESIGN_IS_AEC = "sample_is_aec";
        public static final String SAMPLE_DESIGN_IS_2D = "SAMPLE_DESIGN_IS_2D";
    }

    /**
     * getModelType returns null for a code that matches neither value.
     */
    public enum ModelType implements Serializable {

        FYSC(1), LMV(2);

        private final int mCode;

        private ModelType(int code) {
            mCode = code;
        }

        static ModelType getModelType(int code) {
            for (ModelType status : ModelType.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return null;
        }

        public final int getCode() {
            return this.mCode;
        }
    }

    /**
     * Each getFileEntity call triggers exactly one of these methods, on the thread that created
     * the query handler.
     */
    public interface OnQueryComplete {
        /**
         * This function will be called when the async fetching is done - if the FileEntity was found
         *
         * @param fileEntity
         */
        void Successful(FileEntity fileEntity);

        /**
         * This function will be called when the async fetching is done - if the FileEntity was not found
         */
        void onFileNotFound();
    }

    public static class PreUploadFileRequest implements Serializable {
        private static final long serialVersionUID = -9184887482831626521L;

        public String externalSite;
        public String fileName;
        public String hubId;
        public String folderId;
        public String filePath;
        private String actionsJson;

        public StorageEntity.EntitySource entitySource;

        public OpenFileIntentData openFileDetails;

        public long dummyId;


        /**
         * Jackson maps each named JSON property to a parameter. entitySource is read from the key
         * "entitySourceCode".
         */
        @JsonCreator
        public PreUploadFileRequest(@JsonProperty("actionsJson") String actionsJson,
                                    @JsonProperty("hubId") String hubId,
                                    @JsonProperty("folderId") String folderId,
                                    @JsonProperty("filePath") String filePath,
                                    @JsonProperty("fileName") String fileName,
                                    @JsonProperty("entitySourceCode") StorageEntity.EntitySource entitySource,
                                    @JsonProperty("externalSite") String externalSite,
                                    @JsonProperty("openFileDetails") OpenFileIntentData openFileDetails,
                                    @JsonProperty("dummyId") long dummyId


        ) {
            this.actionsJson = actionsJson;
            this.hubId = hubId;
            this.folderId = folderId;
            this.filePath = filePath;
            this.fileName = fileName;
            this.entitySource = entitySource;
            this.externalSite = externalSite;
            this.openFileDetails = openFileDetails;
            this.dummyId = dummyId;
        }

        public String getActionsJson() {
            return actionsJson;
        }

        public long getDummyId() {
            return dummyId;
        }

        public StorageEntity.EntitySource getEntitySource() {
            return entitySource;
        }

        public String getExternalSite() {
            return externalSite;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFolderId() {
            return folderId;
        }

        public String getHubId() {
            return hubId;
        }

        public OpenFileIntentData getOpenFileDetails() {
            return openFileDetails;
        }

        /**
         * Requires a hub, a folder, a path and a positive dummyId. fileName and externalSite are
         * not checked. For example, a dummyId of 0 makes the request invalid.
         */
        public boolean isRequestValid() {
            boolean isValid = true;
            if (TextUtils.isEmpty(hubId) ||
                    TextUtils.isEmpty(folderId) ||
                    TextUtils.isEmpty(filePath) ||
                    dummyId <= 0
                    ) {
                isValid = false;
            }
            Log.wtf("FileEntity", "isRequestValid " + isValid);

            return isValid;
        }
    }

    /**
     * Codes stored in the request_translation_update_result column. findByCode returns null for
     * codes not listed.
     */
    public enum RequestTranslationResult {
        None(0), InProgress(1), Aborted(2), Completed(3);

        public final int code;

        private RequestTranslationResult(int code) {
            this.code = code;
        }

        public static RequestTranslationResult findByCode(int code) {
            for (RequestTranslationResult status : RequestTranslationResult.values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Each type carries the launch reason used when the file is opened for it. None has no reason,
     * and Requested and Automatic share one.
     */
    public enum RequestTranslationType {

        None(0, null), Requested(1, FileLaunchData.FileLaunchReason.FileTranslationRequest), Automatic(2, FileLaunchData.FileLaunchReason.FileTranslationRequest), UploadedFile(9, FileLaunchData.FileLaunchReason.FileUploaded);

        public final int code;
        public FileLaunchData.FileLaunchReason reason;

        private RequestTranslationType(int code, FileLaunchData.FileLaunchReason reason) {
            this.code = code;
            this.reason = reason;
        }


        public static RequestTranslationType findByCode(int code) {
            for (RequestTranslationType status : RequestTranslationType.values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * One element of the JSON list stored in sheetsJson. The no-argument constructor allows
     * Jackson to create instances.
     */
    public static class SheetDownloadStatus implements Serializable {
        private static final long serialVersionUID = -3346412157000772757L;

        public String sheetId;
        public int downloadStatus;

        public SheetDownloadStatus() {}

        public SheetDownloadStatus(String sheetId, int downloadStatus) {
            this.sheetId = sheetId;
            this.downloadStatus = downloadStatus;
        }
    }

    public static class SheetsList implements Serializable {
        public ArrayList<SheetEntity> mSheets;

        public SheetsList(ArrayList<SheetEntity> sheets) {
            mSheets = sheets;
        }

        /**
         * Returns the first sheet flagged as default, or the first sheet when none is flagged. It
         * returns null only for a null or empty list.
         */
        public SheetEntity getDefaultSheet() {
            if (mSheets == null || mSheets.size() == 0) {
                return null;
            } else {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.isDefault) {
                        return sheet;
                    }
                }
                // if no default sheet, return the first one
                return mSheets.get(0);
            }
        }

        public int getSheetsCount() {
            if (mSheets == null || mSheets.size() == 0) {
                return 0;
            } else {
                return mSheets.size();
            }
        }

        /**
         * Counts sheets whose isTranslationFinished() is true. A null or empty list gives 0.
         */
        public int getFinishedSheetsCount() {
            int finished = 0;
            if (mSheets == null || mSheets.size() == 0) {
                return finished;
            } else {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.isTranslationFinished()) {
                        finished++;
                    }
                }
            }
            return finished;
        }

        public boolean isEmpty() {
            return (mSheets == null || mSheets.size() == 0);
        }

        /**
         * An empty or null list gives false, so "all translated" needs at least one sheet.
         */
        public boolean isAllSheetsTranslated() {
            if (mSheets == null || mSheets.size() == 0) {
                return false;
            } else {
                for (SheetEntity sheet : mSheets) {
                    if (!sheet.isTranslationFinished()) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Sheets with a null translationStatus never match.
         */
        private boolean isAnySheetInStatus(TranslationStatus status) {
            if (mSheets == null || mSheets.size() == 0) {
                return false;
            } else {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.translationStatus != null && sheet.translationStatus.equals(status)) {
                        return true;
                    }
                }
                return false;
            }
        }

        public boolean isAnySheetInProgress() {
            return isAnySheetInStatus(TranslationStatus.InProgress);
        }

        public boolean isAnySheetTranslated() {
            return isAnySheetInStatus(TranslationStatus.Finished);
        }

        /**
         * A null defaultSheetId never matches, because equals(null) is false, so the method
         * returns null.
         */
        public SheetEntity getReadySheet(String defaultSheetId) {
            if (mSheets == null || mSheets.size() == 0) {
                return null;
            } else {
                for (SheetEntity sheet : mSheets) {
                    if (sheet.id != null && sheet.id.equals(defaultSheetId) && sheet.isTranslationFinished()) {
                        return sheet;
                    }
                }
                return null;
            }
        }

        /**
         * Depends on getDefaultSheet, so the first sheet is used when none is flagged default.
         */
        public boolean isReadyForViewing() {
            SheetEntity sheet = getDefaultSheet();
            return sheet != null && sheet.isTranslationFinished();
        }
    }

    /**
     * Codes match the numeric translation_status values that setTranslationStatus parses.
     */
    public enum TranslationStatus {
        FailedAPI(-2), InternalNATranslation(-1), InProgress(0), Finished(1), Failed(2), NotSupported(3), Canceled
        (4), Unknown(5), NoTranslation(6);

        public int code;

        private TranslationStatus(int val) {
            code = val;
        }

        /**
         * Unlike the other lookups in this file, it returns Unknown rather than null for a code
         * not listed, so callers always get a value.
         */
        public static TranslationStatus findByCode(int code) {

            for (TranslationStatus translation : TranslationStatus.values()) {
                if (translation.code == code) {
                    return translation;
                }
            }

            Log.d("TranslatedStatus", "Could not find translated status by code: " + code + ". retuen " + Unknown);
            return Unknown;
        }
    }
}
