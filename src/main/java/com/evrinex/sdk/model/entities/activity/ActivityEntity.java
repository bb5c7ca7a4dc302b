/*
 * Jackson picks the concrete subclass from the "type" property, falling back to DummyAct, and also
 * copies that value into type. The fields used for sorting and filtering get their own columns,
 * while the subclass fields live only in the content JSON. The actions array is stored as text and
 * reparsed into NovaActions for every lookup. savePreviousData must run before a fetched entry
 * overwrites its stored row, so that the feed ids survive.
 */
package com.evrinex.sdk.model.entities.activity;

import android.content.ContentResolver;
import android.net.Uri;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.helpers.model.entities.EntityParseThisJsonField;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * An entry of a project's or a user's activity feed. The "type" code picks the kind: 0 message,
 * 1 link, 2 file, 3 event, 4 update, 5 wiki, 6 several files. A row keeps the whole entry as JSON
 * in activity__content_json and is rebuilt from it.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = DummyAct.class)
@JsonSubTypes({
        // "2" and "6" both map to FileAct, which tells them apart by its type field; any other
        // code, or a missing one, deserializes as DummyAct.
        @JsonSubTypes.Type(value = MessageAct.class, name = "0"),
        @JsonSubTypes.Type(value = LinkAct.class, name = "1"),
        @JsonSubTypes.Type(value = FileAct.class, names = {"2", "6"}),
        @JsonSubTypes.Type(value = EventAct.class, name = "3"),
        @JsonSubTypes.Type(value = UpdateAct.class, name = "4"),
        @JsonSubTypes.Type(value = WikiAct.class, name = "5")
})
@EntityInitFullyFromJsonFieldInCursor
public abstract class ActivityEntity extends BaseNovaModel {

    public static final String TABLE_NAME = "Activities";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    /** the type code the server sent; BaseEntity reads a row's subtype from this column */
    @DbBinder(dbName = "type")
    public String type;

    // Excluded from JSON, so it holds only what the table gives back, separate from the server's
    // code in type.
    @DbBinder(dbName = COLUMNS.TYPE)
    @JsonIgnore
    public String typeInDb;

    @JsonProperty("created_ms")
    @DbBinder(dbName = COLUMNS.CREATED_MS)
    public Long createdMs;

    @JsonProperty("owner_id")
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    public String ownerId;

    /** filled from the joined UserInfoEntity columns */
    @JsonIgnore
    public UserInfoEntity ownerEntity;

    // With no column binding, subject and the subclass fields reach the table only inside
    // contentJsonAll.
    public String subject;

    @DbBinder(dbName = COLUMNS.DESCRIPTION)
    public String description;

    @JsonProperty("num_of_comments")
    @DbBinder(dbName = COLUMNS.NUM_OF_COMMENTS)
    public Integer numOfComments;

    // Parsed from the response but not stored itself; rawCommentsJson is the column that holds
    // comment JSON.
    @JsonProperty("comments")
    public BaseApiEntitiesList<ActivityCommentsEntity> commentsFullStructure;

    @DbBinder(dbName = COLUMNS.COMMENTS_JSON)
    @JsonIgnore
    public String rawCommentsJson;

    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

    @DbBinder(dbName = COLUMNS.FETCHED_FOR_USER_ID)
    @JsonIgnore
    public String fetchedForUserId;

    @DbBinder(dbName = COLUMNS.FETCHED_FOR_PROJECT_ID)
    @JsonIgnore
    public String fetchedForProjectId;

    // Starts at NONE, which isSuccessfulStatus counts as success, so an entry parsed from the
    // server is successful unless its status is changed.
    @DbBinder(dbName = COLUMNS.UPLOAD_STATUS)
    @JsonIgnore
    public Integer uploadStatus = UploadStatus.NONE.getStatusCode();

    @DbBinder(dbName = COLUMNS.CONTENT_JSON)
    @EntityParseThisJsonField
    @JsonIgnore
    public String contentJsonAll;

    /**
     * The type code this entry is stored and shown under.
     */
    public abstract String getEntityType();

    // A response without "actions" never calls this, so actionsJson keeps its previous value; a
    // present array is stored as its JSON text.
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        if (actions != null) {
            actionsJson = actions.toString();
        }
    }

    private NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionName) {
        // Parses actionsJson on every call, so each lookup below pays for a full JSON parse; null
        // or empty JSON gives null.
        return new NovaActions(actionsJson).getActionByActionName(actionName);
    }

    public NovaActions.NovaSingleAction getSelfAction() {
        return getAction(NovaActions.NovaActionsEnum.self);
    }

    public NovaActions.NovaSingleAction getPostCommentAction() {
        return getAction(NovaActions.NovaActionsEnum.postComment);
    }

    public boolean canComment() {
        // Commenting is allowed only when the server sent a postComment action that is not
        // disabled.
        return getPostCommentAction() != null;
    }

    /**
     * Every kind the post page shows (types 0 to 6) opens it; an entry of an unknown kind does not.
     */
    public boolean isClickable() {
        return !(this instanceof DummyAct);
    }

    public boolean isSuccessfulStatus() {
        // Both comparisons unbox the Integer; any status other than NONE or COMPLETED makes the
        // entry unsuccessful.
        return uploadStatus == UploadStatus.COMPLETED.getStatusCode() || uploadStatus == UploadStatus.NONE.getStatusCode();
    }

    /**
     * The analytics value naming this entry's kind.
     */
    public int getAnaltyicsActivityTypeId() {
        // Switches on getEntityType rather than type, so DummyAct's "99" falls to the default and
        // reports unknown, and FileAct reports file for both of its codes.
        switch (getEntityType()) {
            case "0": return R.string.activity_type_message;
            case "1": return R.string.activity_type_link;
            case "2": case "6": return R.string.activity_type_file;
            case "3": return R.string.activity_type_event;
            case "4": return R.string.activity_type_update;
            case "5": return R.string.activity_type_wiki;
            default: return R.string.activity_type_unknown;
        }
    }

    /**
     * With savePrevious, the feeds the stored row was fetched for are kept when this entry does
     * not name them.
     */
    public void savePreviousData(ContentResolver resolver, boolean savePrevious) {
        if (!savePrevious) {
            return;
        }
        // Reads the stored row with the same id; when there is none, nothing is kept. For a stored
        // row with fetchedForProjectId "p1" and a refetched entry carrying only fetchedForUserId
        // "u1", both ids are set afterwards. The read must happen before this entry's row is
        // written, or it sees itself.
        ActivityEntity previous = BaseEntity.queryEntityById(getClass(), CONTENT_URI, resolver, id);
        if (previous != null) {
            if (fetchedForProjectId == null) {
                fetchedForProjectId = previous.fetchedForProjectId;
            }
            if (fetchedForUserId == null) {
                fetchedForUserId = previous.fetchedForUserId;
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

    public static class COLUMNS extends BaseNovaModel.COLUMNS {
        public static final String TYPE = "activity__type";
        public static final String CREATED_MS = "sort_time_ms";
        public static final String OWNER_ID = "activity__owner_id";
        public static final String DESCRIPTION = "description";
        public static final String NUM_OF_COMMENTS = "activity__num_of_comments";
        public static final String COMMENTS_JSON = "activity__comments_json";
        public static final String ACTIONS_JSON = "activity__actions_json";
        public static final String FETCHED_FOR_USER_ID = "activity__FETCHED_FOR_USER_ID";
        public static final String FETCHED_FOR_PROJECT_ID = "activity__FETCHED_FOR_PROJECT_ID";
        public static final String UPLOAD_STATUS = "upload_status";
        public static final String CONTENT_JSON = "activity__content_json";
    }
}
