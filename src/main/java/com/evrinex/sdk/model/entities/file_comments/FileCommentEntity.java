/*
 * Models one comment on a file, with its replies, for both Jackson JSON parsing and database
 * storage through the DbBinder column mapping in COLUMNS. Selected objects, points, cut planes,
 * attachments and markup data arrive as nested lists and objects, and the query helpers below read
 * them, several only at the first element. Permissions come from the raw actions JSON, which is
 * parsed lazily into NovaActions and queried by action name. When the entity is built from a
 * cursor, OnInitiatingFromCursor parses the actions and passes the comment id to
 * downloadMarkupData so that its local SVG path can be built.
 */
package com.evrinex.sdk.model.entities.file_comments;

import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.helpers.model.entities.EntityParseThisJsonField;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.activity.BaseHubEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo.CommentObjectTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@EntityInitFullyFromJsonFieldInCursor
public class FileCommentEntity extends BaseHubEntity implements Serializable {

    private static final long serialVersionUID = -879925769525346990L;

    private static final String TAG = FileCommentEntity.class.getSimpleName();

    public static final String TABLE_NAME = "FileComment";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    @DbBinder(dbName = COLUMNS.CREATED_MS)
    @JsonProperty("created_ms")
    public Long createdMs;

    @JsonProperty("oxygen_user")
    public OxygenUser oxygenUser;

    @JsonProperty("message")
    @DbBinder(dbName = COLUMNS.MESSAGE)
    public String message;

    @DbBinder(dbName = COLUMNS.STATUS)
    @JsonProperty("status")
    public Integer status;

    /**
     * Not read from a top-level key; setVersionId fills it from file_info.version_id.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.VERSION_ID)
    public String versionId;

    @JsonProperty("index")
    @DbBinder(dbName = COLUMNS.INDEX)
    public Integer index;

    @DbBinder(dbName = COLUMNS.SHEET_GUID)
    @JsonProperty("sheet_guid")
    public String sheetGuid;

    /**
     * Not taken from JSON; in this class it is set only by the local-creation constructor.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.FILE_ID)
    public String fileId;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.IS_BLOCKED)
    public boolean isBlocked = false;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.IS_FAILED)
    public boolean isFailed;

    /**
     * Set true by the local-creation constructor; nothing in this class clears it.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.IS_SYNCING)
    public boolean isSyncing;

    @JsonIgnore
    @DbBinder(dbName = COLUMNS.JSON_ALL)
    @EntityParseThisJsonField
    public String contentJsonAll;

    /**
     * Raw text of the JSON actions node, stored in its own column and parsed into novaActions on
     * demand.
     */
    @JsonIgnore
    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    public String actionsJson;

    @JsonProperty("markup_svg")
    public String markupSvgPath;

    @JsonProperty("markup_screenshot")
    public String markupScreenshotPath;

    /**
     * Filled with the camera node as JSON text by setCamera; it has no DbBinder column.
     */
    public String cameraJson;

    @JsonProperty("attachments")
    public List<Attachment> attachments = new ArrayList<>();

    @JsonProperty("cutplanes")
    public List<CutPlane> cutPlanes = new ArrayList<>();

    @JsonProperty("object_info")
    public List<FileCommentObjectInfo> fileCommentObjectInfo = new ArrayList<>();

    @JsonProperty("point_info")
    public List<FileCommentPointInfo> fileCommentPointInfo = new ArrayList<>();

    @JsonProperty("download_markup_data")
    public DownloadMarkupData downloadMarkupData;

    /**
     * Replies use this same class and are parsed from the comments key.
     */
    @JsonProperty("comments")
    public List<FileCommentEntity> replies = new ArrayList<>();

    /**
     * Parsed form of actionsJson, built in OnInitiatingFromCursor or on the first getNovaActions
     * call and reused afterwards; setActions does not reset it.
     */
    @JsonIgnore
    private NovaActions novaActions;

    /**
     * UI-only marker that JSON ignores; it defaults to Regular.
     */
    @JsonIgnore
    public CommentAdapterType commentAdapterType = CommentAdapterType.Regular;

    /**
     * Primary key stored in the non-nullable _id column.
     */
    @DbBinder(dbName = "_id", isNullable = false)
    @DbPrimaryKey
    @JsonProperty("id")
    public String id;

    public FileCommentEntity() {
        // Required empty constructor
    }

    /**
     * Builds a locally created comment whose id is the creation time as text, e.g. nowMs 1234
     * gives id "1234", so two comments built with the same nowMs share an id. The lists passed in
     * replace the default empty lists, so null arguments leave null lists, which the helpers below
     * check for.
     */
    public FileCommentEntity(long nowMs, OxygenUser oxygenUser, String fileId, String versionId, String message,
                             String sheetGuid, String cameraJson, String markupSvgPath, String markupScreenshotPath,
                             List<FileCommentObjectInfo> fileCommentObjectInfo, List<FileCommentPointInfo> fileCommentPointInfo) {
        this.createdMs = nowMs;
        this.id = String.valueOf(nowMs);
        this.oxygenUser = oxygenUser;
        this.fileId = fileId;
        this.versionId = versionId;
        this.message = message;
        this.sheetGuid = sheetGuid;
        this.cameraJson = cameraJson;
        this.markupSvgPath = markupSvgPath;
        this.markupScreenshotPath = markupScreenshotPath;
        this.fileCommentObjectInfo = fileCommentObjectInfo;
        this.fileCommentPointInfo = fileCommentPointInfo;

        this.isSyncing = true;
    }

    @Override
    protected void OnInitiatingFromCursor() {
        // The base initialisation runs before the derived state below is built.
        super.OnInitiatingFromCursor();
        // Cursor-loaded entities get their actions parsed here, so canDelete and canReply need no
        // separate parse later.
        novaActions = new NovaActions(actionsJson);

        // Set the comment ID in the download markup data if available so that we can build correct file path afterwards
        if (this.downloadMarkupData != null) {
            this.downloadMarkupData.commentId = this.id;
        }
    }

    @Override
    public Uri contentUri() {
        return FileCommentEntity.CONTENT_URI;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @JsonSetter("actions")
    public void setActions (JsonNode node) {
        // Keeps the whole actions node as JSON text so that it fits the ACTIONS_JSON column.
        this.actionsJson = node.toString();
    }

    @JsonSetter("file_info")
    public void setVersionId(JsonNode node) {
        // Only the nested version_id is kept from "file_info". A file_info without version_id
        // leaves versionId null.
        this.versionId = node.path("version_id").textValue();
    }

    @JsonSetter("camera")
    public void setCamera(JsonNode camera) {
        // A null node leaves any earlier cameraJson unchanged.
        if (camera != null) {
            this.cameraJson = camera.toString();
        }
    }

    public NovaActions getNovaActions(){
        if(novaActions == null){
            novaActions = new NovaActions(actionsJson);
        }
        return novaActions;
    }

    public NovaSingleAction getDeleteCommentAction(){
        return getNovaActions().getActionByActionName(NovaActionsEnum.deleteCommentViewer);
    }

    public NovaSingleAction getReplyOnCommentAction(){
        return getNovaActions().getActionByActionName(NovaActionsEnum.postReplyViewer);
    }

    /**
     * Deletion is allowed exactly when a deleteCommentViewer action is found in the comment's
     * actions.
     */
    public boolean canDelete() {
        return getDeleteCommentAction() != null;
    }

    public boolean canReply() {
        return getReplyOnCommentAction() != null;
    }

    @JsonIgnore
    public List<FileCommentObjectInfo> getObjectInfo(CommentObjectTypeEnum objectType) {
        // Returns a new list each time, empty when nothing matches or the source list is null;
        // entries match by code, e.g. ID_TYPE_EXTERNAL matches objectIdType 1.
        List<FileCommentObjectInfo> allTypeObjects = new ArrayList<>();
        if (fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0) {
            for (FileCommentObjectInfo info : fileCommentObjectInfo) {
                if (info.objectIdType == objectType.code) {
                    allTypeObjects.add(info);
                }
            }
        }
        return allTypeObjects;
    }

    @JsonIgnore
    public FileCommentObjectInfo getObjectInfo(CommentObjectTypeEnum objectType, int type) {
        if (fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0) {
            for (FileCommentObjectInfo info : fileCommentObjectInfo) {
                // Returns the first entry whose id type and type both match, or null; an entry
                // with a null type never matches, and the null check also avoids unboxing null.
                if (info.objectIdType == objectType.code && info.type != null && info.type == type) {
                    return info;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public FileCommentObjectInfo getExternalObjectsToTranslate() {
        // Returns the external object only when no LMV object of the same type exists: with an
        // external and an LMV entry, both of type TYPE_OBJECT, the result is null, while the
        // external entry alone is returned.
        FileCommentObjectInfo externalObject = getObjectInfo(CommentObjectTypeEnum.ID_TYPE_EXTERNAL, FileCommentObjectInfo.TYPE_OBJECT);
        FileCommentObjectInfo lmvObject = getObjectInfo(CommentObjectTypeEnum.ID_TYPE_LMV, FileCommentObjectInfo.TYPE_OBJECT);

        if (externalObject != null && lmvObject == null) {
            return externalObject;
        }
        return null;
    }

    @JsonIgnore
    public boolean hasLmvPart() {
        // Only the first entry is checked: it must have type TYPE_OBJECT, an LMV id type and at
        // least one id, so an LMV entry later in the list is not seen.
        return fileCommentObjectInfo != null && fileCommentObjectInfo.size() > 0 && fileCommentObjectInfo.get(0).type != null &&
                fileCommentObjectInfo.get(0).type == FileCommentObjectInfo.TYPE_OBJECT && fileCommentObjectInfo.get(0).isObjectTypeLmv() &&
                fileCommentObjectInfo.get(0).id != null && fileCommentObjectInfo.get(0).id.size() > 0;
    }

    @JsonIgnore
    public boolean hasPoint() {
        // As in hasLmvPart, only the first point entry is checked, and it must have a non-empty id
        // list.
        return fileCommentPointInfo != null && fileCommentPointInfo.size() > 0 &&
                fileCommentPointInfo.get(0).id != null && fileCommentPointInfo.get(0).id.size() > 0;
    }

    public boolean containsMarkup(){
        return null != downloadMarkupData;
    }

    public boolean containsAttachments(){
        // Only the first attachment is checked, and getAttachment returns that same element.
        return null != attachments && attachments.size() > 0 && attachments.get(0) != null;
    }

    public Attachment getAttachment() {
        if (containsAttachments()) {
            return attachments.get(0);
        }
        return null;
    }

    public boolean isSectionComment() {
        // A single cut plane is enough to make this a section comment.
        return cutPlanes != null && cutPlanes.size() > 0;
    }

    public boolean isImageAttachmentCommentWithoutMessage(){
        // TextUtils.isEmpty treats null and "" alike, so a comment with attachments, no markup and
        // a null message qualifies.
        return TextUtils.isEmpty(message) && containsAttachments() && !containsMarkup();
    }

    public boolean isMarkupComment(){
        // Same test as containsMarkup.
        return null != downloadMarkupData;
    }

    public boolean isExploded() {
        if (fileCommentObjectInfo != null) {
            for (FileCommentObjectInfo info : fileCommentObjectInfo) {
                // One entry with a non-null, nonzero explode scale is enough; the default 0.0
                // counts as not exploded.
                if (info != null && info.explodeScale != null && info.explodeScale != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActions() {
        // Only the delete action counts here, so a comment that allows replies but not deletion
        // reports no actions.
        return canDelete();
    }

    public enum CommentAdapterType{
        Header,
        Regular
    }

    /**
     * Column names used by the DbBinder fields above; most carry the file_comment__ prefix, while
     * VERSION_ID and ACTIONS do not.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {

        public static final String CREATED_MS = "file_comment__createdMs";
        public static final String INDEX = "file_comment__index";
        public static final String JSON_ALL = "file_comment__JSON_ALL";
        public static final String FILE_ID = "file_comment__fileId";
        public static final String FILE_URN = "file_comment__fileUrn";
        public static final String SHEET_GUID = "file_comment__sheetGuid";
        public static final String IS_SYNCING = "file_comment__IS_SYNCING";
        public static final String IS_BLOCKED = "file_comment__IS_BLOCKED";
        public static final String IS_FAILED = "file_comment__IS_FAILED";
        public static final String MESSAGE = "file_comment__message";
        public static final String STATUS = "file_comment__status";
        public static final String ACTIONS_JSON = "file_comment__ACTIONS_JSON";
        public static final String ACTIONS = "actions";

        public static final String OBJECT_INFO_TYPE = "file_comment__object_info_type";
        public static final String VERSION_ID = "version_id";

    }

}
