/*
 * Base for provider-backed entities that carry a hub id. Subclasses pass AUTHORITY to formUri to
 * build their content URIs, and hubId is kept out of JSON because its value comes from the
 * provider, not the server.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * An entity stored in MainContentProvider, whose rows belong to one hub: the provider fills in
 * hub_id on insert and scopes queries by it.
 */
public abstract class BaseHubEntity extends BaseEntity implements Serializable {

    protected static final String AUTHORITY = MainContentProvider.authority;

    @DbBinder(dbName = COLUMNS.HUB_ID)
    @JsonIgnore
    public String hubId;

    public static class COLUMNS extends BaseEntity.COLUMNS {
        public static final String HUB_ID = "hub_id";
    }
}
