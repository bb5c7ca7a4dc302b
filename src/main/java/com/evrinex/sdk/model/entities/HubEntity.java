package com.evrinex.sdk.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.content_provider.MainContentProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * A hub the user can switch to. Server codes are kept in the Raw fields and mapped to the enum
 * fields after loading.
 */
public class HubEntity extends BaseEntity implements Serializable {

    public static final String TABLE_NAME = "HubEntity";

    private static final String TAG = "HubEntity";
    public final static Uri CONTENT_URI = formUri(TABLE_NAME, MainContentProvider.authority);

    private static final long serialVersionUID = 8494253468690833767L;

    @DbPrimaryKey
    @DbBinder(dbName = HubEntity$COLUMNS.ID, isNullable = false)
    public String id;

    @DbBinder(dbName = HubEntity$COLUMNS.IS_DEFAULT)
    @JsonProperty("is_default")
    public boolean isDefault;

    @DbBinder(dbName = HubEntity$COLUMNS.NAME)
    public String name;

    @DbBinder(dbName = HubEntity$COLUMNS.ACTIONS)
    @JsonIgnore
    public String actionsJson;

    @DbBinder(dbName = HubEntity$COLUMNS.TYPE_RAW)
    @JsonProperty("type")
    public Integer typeRaw;

    /**
     * Read from JSON only; it has no DbBinder column.
     */
    @JsonProperty("is_ldap")
    public boolean isLdap;

    @DbBinder(dbName = HubEntity$COLUMNS.ENTITLEMENT_TYPE_RAW)
    @JsonProperty(HubEntity$COLUMNS.ENTITLEMENT_TYPE)
    public Integer entitlementTypeRaw;

    @DbBinder(dbName = HubEntity$COLUMNS.ENTITLEMENT_STATUS_RAW)
    @JsonProperty(HubEntity$COLUMNS.ENTITLEMENT_STATUS)
    public Integer entitlementStatusRaw;

    /**
     * Derived from the Raw codes by setHubExtraFields and never serialized.
     */
    @JsonIgnore
    public HubEntity$HubEntitlementType entitlementType;

    @JsonIgnore
    public HubEntity$HubType type;

    @JsonIgnore
    public HubEntity$HubEntitlementStatus entitlementStatus;

    @DbBinder(dbName = HubEntity$COLUMNS.USER_INFO_ID)
    public String userInfoId;

    @JsonProperty("user_info")
    public UserInfoEntity userInfo;

    // cache for actions data
    private NovaActions mNovaActions;

    /**
     * The enum fields are not bound to columns, so they are rebuilt every time a hub is read from
     * a cursor.
     */
    @Override
    protected void OnInitiatingFromCursor() {
        setHubExtraFields();
    }

    /**
     * Kept as JSON text for the actions column. A null node leaves the previous value.
     */
    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        if (actions != null) {
            actionsJson = actions.toString();
        }
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    /**
     * The parsed actions are cached on first use, so later changes to actionsJson do not affect
     * lookups on this object.
     */
    public NovaActions$NovaSingleAction getAction(NovaActions$NovaActionsEnum actionName) {
        // build NovaActions only first time, and then return directly if builded before
        if (mNovaActions == null) {
            mNovaActions = new NovaActions(actionsJson);
        }

        return mNovaActions.getActionByActionName(actionName);
    }

    /**
     * Maps each raw code to its enum, and a null code leaves that enum field unchanged. Unknown
     * codes fall back to Personal, Free and Suspended.
     */
    public void setHubExtraFields() {
        if (typeRaw != null) {
            this.type = HubEntity$HubType.findByCode(typeRaw);
        }
        if (entitlementTypeRaw != null) {
            this.entitlementType = HubEntity$HubEntitlementType.findByType(entitlementTypeRaw);
        }
        if (entitlementStatusRaw != null) {
            this.entitlementStatus = HubEntity$HubEntitlementStatus.findByStatus(entitlementStatusRaw);
        }
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }


    /**
     * Throws when id is null. Clears the flag on every default row before setting it on this id,
     * so the old default does not stay marked. The session reloads its default hub last, after
     * both updates.
     */
    public void setAsDefaultEntity(ContentResolver cr, UserSession sesion) {
        if (id == null) {
            throw new IllegalArgumentException("You can't set Hub as default if it doesn't have ID yet");
        }
        ContentValues cv = new ContentValues();
        cv.put(HubEntity$COLUMNS.IS_DEFAULT, false);
        // A boolean true is stored as 1, which is why the match value is "1".
        cr.update(CONTENT_URI, cv, HubEntity$COLUMNS.IS_DEFAULT + "=?", new String[]{"1"});

        cv.put(HubEntity$COLUMNS.IS_DEFAULT, true);
        cr.update(CONTENT_URI, cv, HubEntity$COLUMNS.ID + " LIKE ?",
                new String[]{id});

        sesion.loadDefaultHub();

    }

    /**
     * Looks the hub up by id in the background and makes it the default. The callback may be null.
     * A missing row and a row that cannot be built both report onHubNotFound.
     */
    public static void switchHubEntity(final ContentResolver cr, final String id,
                                       final UserSession userSession, final HubEntity$OnHubSwitchComplete onHubSwitchComplete) {

        AsyncQueryHandler handler = new AsyncQueryHandler(cr) {
            @Override
            protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
                //this will switch now the account
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    HubEntity switchForHub = BaseEntity.createFromCursor(HubEntity.class, cursor);
                    if (switchForHub != null) {
                        switchForHub.setAsDefaultEntity(cr, userSession);
                        if (onHubSwitchComplete != null) {
                            onHubSwitchComplete.switchSuccessful();
                        }

                    } else {
                        new StringBuilder("onHubNotFound with id: ").append(id);
                        if (onHubSwitchComplete != null) {
                            onHubSwitchComplete.onHubNotFound();
                        }
                    }
                } else {
                    new StringBuilder("onHubNotFound with id: ").append(id);
                    if (onHubSwitchComplete != null) {
                        onHubSwitchComplete.onHubNotFound();
                    }
                }
            }
        };
        // The token is not checked because this handler serves a single query.
        handler.startQuery(-1, null, HubEntity.CONTENT_URI, null, HubEntity$COLUMNS.ID + " =?",
                new String[]{id}, null);
    }

    /**
     * Sort priority, lowest first: Fusion personal 1, Fusion business 2, any other personal 3,
     * everything else 4. For example, an Enterprise hub with Fusion entitlement gets 4.
     */
    public int getHubPriorityByType() {
        return this.entitlementType == HubEntity$HubEntitlementType.Fusion && this.type == HubEntity$HubType.Personal ? 1 : this.entitlementType == HubEntity$HubEntitlementType.Fusion && this.type == HubEntity$HubType.Business ? 2 : this.type == HubEntity$HubType.Personal ? 3 : 4;
    }

    @Override
    public String toString() {
        return " isDefault : " + isDefault + "type " + type + " typeRaw: " + typeRaw + " id " + id + "name" + name + "entitlementStatus:" + entitlementStatus + "entitlementType:" + entitlementType;
    }

}
