/*
 * Abstract base model for storage items that is filled either from server JSON by Jackson or from
 * a content-provider cursor. Nested JSON objects (owner, last_modified, actions) are kept as raw
 * JSON strings in database columns and parsed into objects. Last-modified and owner data are
 * parsed right away when set from JSON or after a cursor load. Actions are parsed lazily on the
 * first getAction call. Helper methods derive display names, source checks, sync-state column
 * values and time deltas, and an async query looks up the parent folder's name.
 */
package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbIndex;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.controller.content_provider.database.EntityDatabaseHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Jackson picks the concrete subclass from the "type" property: "1" gives FileEntity, "0" gives
 * FolderEntity and "2" gives StorageProjectEntity; FileEntity is the default implementation when
 * no type id is given.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = FileEntity.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = FileEntity.class, name = "1"),
        @JsonSubTypes.Type(value = FolderEntity.class, name = "0"),
        @JsonSubTypes.Type(value = StorageProjectEntity.class, name = "2")
})
public abstract class StorageEntity extends BaseCommonEntity implements Serializable{

    private final static String TAG = StorageEntity.TABLE_NAME;
    public static final Uri CONTENT_URI= formUri(StorageEntity.TABLE_NAME,AUTHORITY);

    // Type codes; 0, 1 and 2 match the JSON type ids above, while -1 has no subtype mapping there.
    public final static int STORAGE_TYPE_WIKI = -1;
    public final static int STORAGE_TYPE_FOLDER = 0;
    public final static int STORAGE_TYPE_FILE = 1;
    public final static int STORAGE_TYPE_PROJECT = 2;

    public final static String ACTIONS = "actions";

    private static final long serialVersionUID = -8799231639525346990L;

    public static final String ROOT_STORAGE_ID_STRING = "A360_Android_root_storage_ID";

    public static final String TABLE_NAME="StorageEntity";

    // Id of the containing item; compared with ROOT_STORAGE_ID_STRING to detect top-level items,
    // and used as the _id argument in getParentFolderName.
    @DbBinder(dbName = COLUMNS.PARENT)
    @DbIndex
    public String parent;

    @DbBinder(dbName = COLUMNS.STORAGE_TYPE)
    public String storage_type;

    @JsonProperty("root_folder_id")
    @DbBinder(dbName = COLUMNS.ROOT_FOLDER_ID)
    @DbIndex
	public String rootFolderId;

    /** raw "last_modified" json, deserialized into lastModified **/
	@DbBinder(dbName = COLUMNS.LAST_MODIFIED)
    @JsonIgnore
	public String lastModifiedRaw;

    // Has no column binding, so it is rebuilt from lastModifiedRaw in OnInitiatingFromCursor
    // rather than read from the database.
    @JsonIgnore
    public LastModified lastModified;

    @DbBinder(dbName = COLUMNS.CREATED_MS)
    public Long created_ms;

    /** raw "owner" json, deserialized into ownerEntity **/
    @DbBinder(dbName = COLUMNS.OWNER)
    @JsonIgnore
    public String ownerRaw;

    // Like lastModified, this has no column and is rebuilt from ownerRaw after a cursor load.
    @JsonIgnore
    public UserInfoEntity ownerEntity;


    @DbBinder(dbName = COLUMNS.OWNER_ID)
    @JsonIgnore public String ownerId;

    // Defaults to the helper's current version at construction; isOldServerVersion compares the
    // stored value against it.
    @DbBinder(dbName = COLUMNS.RESPONSE_VERSION)
    @JsonIgnore public Integer responseVersion = EntityDatabaseHelper.currentVersion.value;

    /** keep the actions returned from the server here to be deserialized lazyly once it requested **/
    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore public String actionsJson;

    /**
     * entity source from backend
     */
    public enum EntitySource {
        /**
         * Codes are explicit, so findByCode matches on code, not ordinal.
         */
        Nitrogen( 0 ),
        Qontext( 1 ),
        Fusion( 2 ),
        Buzzsaw(3),
        PublicViewer(4);


        private int code;

        EntitySource(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        /**
         * Linear scan over all constants; returns null for a code with no constant, e.g. 7.
         */
        public static EntitySource findByCode(int searchCode) {
            for (EntitySource source : EntitySource.values()) {
                if (source.code == searchCode) {
                    return source;
                }
            }
            return null;
        }
    }

    @DbBinder(dbName = COLUMNS.LOCAL_THUMBNAIL)
    @JsonIgnore public String localThumbnail;

    // Holds an UploadStatus integer code, starting at NONE (0).
    @DbBinder(dbName = COLUMNS.UPLOAD_STATUS)
    @JsonIgnore
    public Integer uploadStatus = UploadStatus.NONE.getStatusCode();

    @DbBinder(dbName = COLUMNS.EXTERNAL_SITE)
    @JsonIgnore public String externalSite = null;

    // Raw integer from JSON "entity_source" and from its column; the isX checks and
    // canSharePublicLink read the enum field entitySource, not this value.
    @DbBinder(dbName = COLUMNS.ENTITY_SOURCE)
    @JsonProperty("entity_source")
    public Integer entitySourceRaw = null;

    @JsonIgnore
    public EntitySource entitySource = null;

    @JsonIgnore
    public long expirationDateForEntitySource = 0;

    @JsonProperty("size_in_bytes")
    @DbBinder(dbName = COLUMNS.SIZE_IN_BYTES)
    public int sizeInBytes;

    private void setLastModified() {
        lastModified = AppUtils.fromJsonSafe(lastModifiedRaw, LastModified.class);
    }

    private void setOwnerEntity() {
        ownerEntity= AppUtils.fromJsonSafe(ownerRaw, UserInfoEntity.class);
    }



    // The parsed lastModified and ownerEntity fields have no columns, so after the base cursor
    // load they are rebuilt from their raw JSON columns; without this, getLastModified would
    // return 0 for cursor-loaded items.
    @Override
    protected void OnInitiatingFromCursor() {
        super.OnInitiatingFromCursor();
        setLastModified();
        setOwnerEntity();
    }




    // Stores the actions subtree as JSON text for the actions_json column; parsing into
    // NovaActions waits until getAction needs it.
    @JsonSetter("actions")
    public void setActions(JsonNode actionsNode) {
        actionsJson = actionsNode.toString();
    }

    // A null node leaves the previous raw and parsed values untouched; otherwise the text is
    // stored and parsed at once.
    @JsonSetter("last_modified")
    public void setLastModifiedRaw(JsonNode lastModifiedNode) {
        if (lastModifiedNode != null) {
            lastModifiedRaw = lastModifiedNode.toString();
            setLastModified();
        }
    }

    // Same pattern as setLastModifiedRaw, for the owner object.
    @JsonSetter("owner")
    public void setOwner(JsonNode ownerNode) {
        if (ownerNode != null) {
            ownerRaw = ownerNode.toString();
            setOwnerEntity();
        }
    }

    protected NovaActions mNovaActions;

    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionType) {
        return getAction(actionType, true);
    }

    // Builds mNovaActions from actionsJson on first use and reuses it afterwards, so once the
    // cache exists a later setActions call does not change the result. The one-argument overload
    // passes true for isEnabled.
    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionType, boolean isEnabled) {
        if (null==mNovaActions){
            mNovaActions = new NovaActions(actionsJson);
        }
        return mNovaActions.getActionByActionName(actionType, isEnabled);
    }

    // Returns 0 when lastModified or its modified_ms is null; getDeltaFromLastModified treats 0 as
    // unknown.
    public long getLastModified() {
        return (lastModified!=null && lastModified.modified_ms != null) ?lastModified.modified_ms:0;
    }


    // Passes false for isEnabled, unlike the one-argument getAction.
    public boolean canInviteToProject(){
        return getAction(NovaActions.NovaActionsEnum.inviteToProject, false)!=null;
    }




    // getDeleteAction returns null in this class, so this is false unless a subclass overrides
    // getDeleteAction.
    public boolean canDelete(){
        return getDeleteAction()!=null;
    }

    public NovaActions.NovaSingleAction getDeleteAction(){
        return null;
    }

    /**
     * names longer than MAX_NAME_LENGTH_DISPLAY_LIMIT characters are shown as
     * the first 14 and the last 6 characters with "..." in between
     *
     */
    private static int MAX_NAME_LENGTH_DISPLAY_LIMIT = 20;
    // Names that are null, empty or 20 characters or fewer are returned unchanged. Example: the
    // 25-character name "abcdefghijklmnopqrstuvwxy" becomes "abcdefghijklmn" + "..." + "tuvwxy",
    // 23 characters long.
    public String getLimitedLengthFileName(){
        String displayName = name;

        // if limit name
        if(!TextUtils.isEmpty(name) && name.length() > MAX_NAME_LENGTH_DISPLAY_LIMIT) {

            String firstPart = name.substring(0, MAX_NAME_LENGTH_DISPLAY_LIMIT - 6); // no more than 14 start characters
            String lastPart = name.substring(name.length()-6); // last 6 characters

            // update the display name
            displayName= firstPart+"..."+lastPart;
        }
        return displayName;
    }

    /**
     * @return true if a non-zero stored response version differs from the current one
     */
    public boolean isOldServerVersion() {
        // A null responseVersion is treated like 0 and gives false.
        return (responseVersion!=null && responseVersion != 0 &&!EntityDatabaseHelper.currentVersion.value.equals(responseVersion));
    }

    public boolean isNitrogen() {
        return EntitySource.Nitrogen.equals(entitySource);
    }

    public boolean isQontext() {
        return EntitySource.Qontext.equals(entitySource);
    }

    public boolean isFusion() {
        return EntitySource.Fusion.equals(entitySource);
    }

    public boolean isBuzzsaw() {
        return EntitySource.Buzzsaw.equals(entitySource);
    }

    /**
     * here we check if the entity is project main site
     *
     * @return true if it's a Buzzsaw project main site
     */
    public boolean isBuzzsawMainSite() {
        // Requires both a top-level parent and a non-null externalSite; isInRootFolder checks only
        // the parent.
        return (parent != null && parent.equals(ROOT_STORAGE_ID_STRING) && externalSite != null);
    }

    public boolean isInRootFolder() {
        return ROOT_STORAGE_ID_STRING.equals(parent);
    }


    // Only the Qontext and Fusion sources qualify; a null entitySource gives false.
    public boolean canSharePublicLink() {
        return EntitySource.Qontext.equals(entitySource) || EntitySource.Fusion.equals(entitySource);
    }


    // Callback for getParentFolderName; when a listener is given, exactly one of its two methods
    // is called per query.
    public interface OnQueryReady{
        public void onParentFolderEntityReady(String parentFolderName);
        public void onParentFolderEntityNotFound();
    }
    // Runs an asynchronous content-provider query on the StorageEntity table for the row whose _id
    // matches parent, fetching only the name column; the result arrives through the listener, not
    // as a return value.
    public void getParentFolderName(ContentResolver contentResolver, final OnQueryReady onQueryReadyListener){
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(contentResolver) {
            @Override
            protected void onQueryComplete(
                    int token, Object cookie, Cursor cursor) {
                if (onQueryReadyListener!=null) {
                    // moveToFirst positions the cursor on the first row before createFromCursor
                    // reads it; a null or empty cursor reports not found.
                    if (cursor != null && cursor.moveToFirst()&& cursor.getCount()>0) {
                        FolderEntity parentFolder = FolderEntity.createFromCursor(FolderEntity.class, cursor);
                        onQueryReadyListener.onParentFolderEntityReady(parentFolder.name);
                    } else {
                        onQueryReadyListener.onParentFolderEntityNotFound();
                    }
                }
                // The cursor is closed here whether or not a listener was given.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        String[] projection = new String[]{
                "name",
        };

        // The token -1 and null cookie are not read in onQueryComplete; parent is the only
        // selection argument.
        asyncQueryHandler.startQuery(-1,null,CONTENT_URI,projection,"_id LIKE ?", new String[]{parent},null);




    }


    // These codes are what syncingType stores in the SYNCING_TYPE column.
    public enum SyncType {
        none( 0 ),
        delete( 1 ),
        rename( 2 ),
        move( 3 ),
        copy( 4 );

        public final int code;

        SyncType( int code ) {
            this.code = code;
        }
    }

    @Deprecated
    @JsonIgnore @DbBinder(dbName = COLUMNS.IS_SYNCING) public boolean isSyncing;

    @DbBinder(dbName = COLUMNS.SYNCING_TYPE) @JsonIgnore public Integer syncingType = SyncType.none.code;

    // Sets both syncingType and the deprecated isSyncing flag, then returns ContentValues for just
    // those two columns for the caller to write. For example, rename gives SYNCING_TYPE 2 and
    // IS_SYNCING true, while none gives 0 and false.
    public ContentValues setSyncStatus(SyncType newStatus) {
        syncingType = newStatus.code;
        isSyncing = syncingType != SyncType.none.code;
        ContentValues values = new ContentValues();
        values.put(COLUMNS.SYNCING_TYPE, syncingType);
        values.put(COLUMNS.IS_SYNCING, isSyncing);
        return values;
    }

    // A currentTimeMS of 0 means use the system clock. Returns 0 when the modified time is unknown
    // and clamps negative deltas to 0: modified 1000 with now 4000 gives 3000, and with now 500
    // gives 0.
    public long getDeltaFromLastModified(long currentTimeMS) {
        if(getLastModified() != 0) {
            return Math.max(((currentTimeMS == 0 ? System.currentTimeMillis() : currentTimeMS) - getLastModified() ), 0);
        }
        return 0;
    }

    // Column names for the DbBinder fields above; extending the base COLUMNS keeps the inherited
    // column constants reachable through this class.
    public static class COLUMNS extends BaseCommonEntity.COLUMNS{
        public final static String PARENT = "parent";
        public final static String LAST_MODIFIED = "last_modified";
        public final static String STORAGE_TYPE = "storage_type";
        public final static String ROOT_FOLDER_ID = "root_folder_id";
        public final static String OWNER_ID = "owner_id";
        public final static String OWNER="owner";
        public final static String RESPONSE_VERSION="response_version";
        public final static String ACTIONS_JSON = "actions_json";
        public final static String SYNCING_TYPE = "SYNCING_TYPE";
        public final static String IS_SYNCING = "IS_SYNCING";
        public final static String CREATED_MS = "created_ms";
        public final static String LOCAL_THUMBNAIL = "local_thumbnail";
        public final static String UPLOAD_STATUS = "upload_status";
        public final static String EXTERNAL_SITE = "external_site";
        public final static String ENTITY_SOURCE = "entity_source";
        public final static String SIZE_IN_BYTES = "size_in_bytes";
    }

    public final static String DUMMY_PUBLIC_HUB_ID ="DUMMY_PUBLIC_HUB_ID";


}
