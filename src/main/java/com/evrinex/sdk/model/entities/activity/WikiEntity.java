/*
 * Database and JSON entity for a project wiki page. The title, owner id, comment count and
 * modification time come from the server JSON and have columns; inProjectId and ownerEntity are
 * never read from JSON. setActions stores the actions array as text, and getContentAction reparses
 * it on each call.
 */
package com.evrinex.sdk.model.entities.activity;

import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A wiki page of a project; its owner is joined from UserInfoEntity.
 */
public class WikiEntity extends BaseNovaModel {

    public static final String TABLE_NAME = "WikiEntity";
    public static final Uri CONTENT_URI = formUri(TABLE_NAME, AUTHORITY);

    @DbBinder(dbName = COLUMNS.TITLE)
    public String title;

    @JsonProperty("owner_id")
    @DbBinder(dbName = COLUMNS.OWNER_ID)
    public String ownerId;

    /**
     * Not bound to a column, so a stored row does not keep the owner.
     */
    @JsonIgnore
    public UserInfoEntity ownerEntity;

    @JsonProperty("num_of_comments")
    @DbBinder(dbName = COLUMNS.NUM_OF_COMMENTS)
    public Integer numOfComments;

    @JsonProperty("modified_ms")
    @DbBinder(dbName = COLUMNS.MODIFIED_MS)
    public Long modifiedMs;

    @DbBinder(dbName = COLUMNS.IN_PROJECT)
    @JsonIgnore
    public String inProjectId;

    @DbBinder(dbName = COLUMNS.ACTIONS_JSON)
    @JsonIgnore
    public String actionsJson;

    /**
     * A response without "actions" leaves actionsJson as it was; a present array is kept as its
     * JSON text.
     */
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        if (actions != null) {
            actionsJson = actions.toString();
        }
    }

    /** the action that serves the page's content */
    public NovaActions.NovaSingleAction getContentAction() {
        // A null or empty actionsJson gives an empty list and so a null result; a disabled
        // wikiContent action also gives null.
        return new NovaActions(actionsJson).getActionByActionName(NovaActions.NovaActionsEnum.wikiContent);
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
        public static final String TITLE = "wiki__title";
        public static final String OWNER_ID = "wiki__owner_id";
        public static final String NUM_OF_COMMENTS = "wiki__num_of_comments";
        public static final String MODIFIED_MS = "wiki__modified_ms";
        public static final String IN_PROJECT = "in_project";
        public static final String ACTIONS_JSON = "wiki__actions_json";
    }
}
