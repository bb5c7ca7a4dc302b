/*
 * Describes a hub (account) stored in its own table and filled from both JSON and database rows.
 * Raw integer codes for hub type, entitlement type and entitlement status are stored, then mapped
 * to enums after a cursor load. Actions arrive as JSON, are kept as text, and are parsed into a
 * cached NovaActions on first lookup. setAsDefaultEntity moves the default flag to this hub and
 * reloads the session's default hub. switchHubEntity looks a hub up by id asynchronously, does the
 * same on it, and reports through OnHubSwitchComplete.
 */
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

public class HubEntity extends BaseEntity implements Serializable {

    public static final String TABLE_NAME = "HubEntity";

    private static final String TAG = "HubEntity";
    public final static Uri CONTENT_URI = formUri(TABLE_NAME, MainContentProvider.authority);

    private static final long serialVersionUID = 8494253468690833767L;

    /**
     * The class extends BaseEntity directly, so it declares its own non-null "_id" primary key.
     */
    @DbPrimaryKey
    @DbBinder(dbName = HubEntity.COLUMNS.ID, isNullable = false)
    public String id;

    @DbBinder(dbName = HubEntity.COLUMNS.IS_DEFAULT)
    @JsonProperty("is_default")
    public boolean isDefault;

    @DbBinder(dbName = HubEntity.COLUMNS.NAME)
    public String name;

    @DbBinder(dbName = HubEntity.COLUMNS.ACTIONS)
    @JsonIgnore
    public String actionsJson;

    /**
     * JSON "type" lands in this stored raw code; the HubType enum in the type field is derived
     * from it and is never stored or serialized.
     */
    @DbBinder(dbName = HubEntity.COLUMNS.TYPE_RAW)
    @JsonProperty("type")
    public Integer typeRaw;

    /**
     * Bound only to JSON; with no DbBinder it is not kept in the table.
     */
    @JsonProperty("is_ldap")
    public boolean isLdap;

    @DbBinder(dbName = HubEntity.COLUMNS.ENTITLEMENT_TYPE_RAW)
    @JsonProperty(HubEntity.COLUMNS.ENTITLEMENT_TYPE)
    public Integer entitlementTypeRaw;

    @DbBinder(dbName = HubEntity.COLUMNS.ENTITLEMENT_STATUS_RAW)
    @JsonProperty(HubEntity.COLUMNS.ENTITLEMENT_STATUS)
    public Integer entitlementStatusRaw;

    /**
     * The three enum fields stay null until setHubExtraFields runs, and they keep their old value
     * when the raw code is null.
     */
    @JsonIgnore
    public HubEntity.HubEntitlementType entitlementType;

    @JsonIgnore
    public HubEntity.HubType type;

    @JsonIgnore
    public HubEntity.HubEntitlementStatus entitlementStatus;

    @DbBinder(dbName = HubEntity.COLUMNS.USER_INFO_ID)
    public String userInfoId;

    /**
     * Filled only from JSON "user_info"; only userInfoId is bound to a column.
     */
    @JsonProperty("user_info")
    public UserInfoEntity userInfo;

    // cache for actions data
    private NovaActions mNovaActions;

    @Override
    protected void OnInitiatingFromCursor() {
        // A row read from the database carries only raw codes, so the enum fields are derived
        // here.
        setHubExtraFields();
    }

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

    public NovaActions.NovaSingleAction getAction(NovaActions.NovaActionsEnum actionName) {
        // build NovaActions only first time, and then return directly if builded before
        if (mNovaActions == null) {
            mNovaActions = new NovaActions(actionsJson);
        }

        // Returns whatever the cached NovaActions yields for the given name.
        return mNovaActions.getActionByActionName(actionName);
    }

    /**
     * Unknown codes fall back to a default: HubType to Personal, entitlement type to Free,
     * entitlement status to Suspended. For example, typeRaw 7 gives Personal and
     * entitlementStatusRaw 5 gives Suspended.
     */
    public void setHubExtraFields() {
        if (typeRaw != null) {
            this.type = HubEntity.HubType.findByCode(typeRaw);
        }
        if (entitlementTypeRaw != null) {
            this.entitlementType = HubEntity.HubEntitlementType.findByType(entitlementTypeRaw);
        }
        if (entitlementStatusRaw != null) {
            this.entitlementStatus = HubEntity.HubEntitlementStatus.findByStatus(entitlementStatusRaw);
        }
    }

    @Override
    public Uri contentUri() {
        return CONTENT_URI;
    }


    public void setAsDefaultEntity(ContentResolver cr, UserSession session) {
        // Precondition: the id must be set, or IllegalArgumentException is thrown before any
        // update.
        if (id == null) {
            throw new IllegalArgumentException("You can't set Hub as default if it doesn't have ID yet");
        }
        ContentValues cv = new ContentValues();
        cv.put(HubEntity.COLUMNS.IS_DEFAULT, false);
        // Clears every row whose flag is stored as 1. This must run before the next update, or the
        // flag just set on this hub would be cleared again.
        cr.update(CONTENT_URI, cv, HubEntity.COLUMNS.IS_DEFAULT + "=?", new String[]{"1"});

        // The same ContentValues is reused, with the flag value overwritten to true.
        cv.put(HubEntity.COLUMNS.IS_DEFAULT, true);
        cr.update(CONTENT_URI, cv, HubEntity.COLUMNS.ID + " LIKE ?",
                new String[]{id});

        // Runs after both updates so the session reads the new default from the table.
        session.loadDefaultHub();

    }

    /**
     * The query runs asynchronously with token -1. AsyncQueryHandler delivers onQueryComplete on
     * the thread that created it, and setAsDefaultEntity then runs its updates synchronously on
     * that thread.
     */
    public static void switchHubEntity(final ContentResolver cr, final String id,
                                       final UserSession userSession, final HubEntity.OnHubSwitchComplete onHubSwitchComplete) {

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
                // Closed only after the callbacks return, since the entity has already been read
                // from it.
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        handler.startQuery(-1, null, HubEntity.CONTENT_URI, null, HubEntity.COLUMNS.ID + " =?",
                new String[]{id}, null);
    }

    public int getHubPriorityByType() {
        // Fusion Personal gives 1, Fusion Business 2, any other Personal 3, and everything else 4.
        // For example, Trial Personal gives 3 and Fusion Enterprise gives 4.
        return this.entitlementType == HubEntity.HubEntitlementType.Fusion && this.type == HubEntity.HubType.Personal ? 1 : this.entitlementType == HubEntity.HubEntitlementType.Fusion && this.type == HubEntity.HubType.Business ? 2 : this.type == HubEntity.HubType.Personal ? 3 : 4;
    }

    @Override
    public String toString() {
        return " isDefault : " + isDefault + "type " + type + " typeRaw: " + typeRaw + " id " + id + "name" + name + "entitlementStatus:" + entitlementStatus + "entitlementType:" + entitlementType;
    }

    public interface OnHubSwitchComplete {
        void switchSuccessful();
        void onHubNotFound();
    }

    /**
     * The inherited ID is redeclared here with the same "_id" value.
     */
    public static class COLUMNS extends BaseNovaModel.COLUMNS {

        public static final String ID = "_id";
        public static final String IS_DEFAULT = "IS_DEFAULT";
        public static final String NAME = "NAME";
        public static final String TYPE = "type";
        public static final String TYPE_RAW = "type_raw";
        public static final String ACTIONS = "actions";
        public static final String ENTITLEMENT_TYPE = "entitlement_type";
        public static final String ENTITLEMENT_TYPE_RAW = "entitlement_type_raw";
        public static final String ENTITLEMENT_STATUS = "entitlement_status";
        public static final String ENTITLEMENT_STATUS_RAW = "entitlement_status_raw";
        public static final String USER_INFO_ID = "USER_INFO_ID";
    }

    public enum HubType {
        Personal(0),
        Business(1),
        Enterprise(2);

        private int mCode;

        private HubType(int code) {
            this.mCode = code;
        }

        /**
         * Scans the values in declaration order; a code that matches none returns Personal rather
         * than null.
         */
        public static HubEntity.HubType findByCode(int hubTypeCode) {
            HubEntity.HubType[] types = values();
            HubEntity.HubType[] hubType = types;
            int hubTypeLength = types.length;

            for(int hubTypeIndex = 0; hubTypeIndex < hubTypeLength; ++hubTypeIndex) {
                HubEntity.HubType type = hubType[hubTypeIndex];
                if(type.getHubTypeCode() == hubTypeCode) {
                    return type;
                }
            }

            return Personal;
        }

        public final int getHubTypeCode() {
            return this.mCode;
        }
    }

    public enum HubEntitlementType {
        Subscription(0),
        Trial(1),
        Free(2),
        Unlimited(3),
        Fusion(4);
        private int mEntitlementType;

        private HubEntitlementType(int type) {
            this.mEntitlementType = type;
        }

        /**
         * Unboxes its argument, so a null code throws; setHubExtraFields checks for null before
         * calling it.
         */
        public static HubEntity.HubEntitlementType findByType(Integer entitlementTypeCode) {
            HubEntity.HubEntitlementType[] types = values();
            HubEntity.HubEntitlementType[] entitlementType = types;
            int entitlementTypeLength = types.length;

            for(int entitlementTypeIndex = 0; entitlementTypeIndex < entitlementTypeLength; ++entitlementTypeIndex) {
                HubEntity.HubEntitlementType type = entitlementType[entitlementTypeIndex];
                if(type.getEntitlementType() == entitlementTypeCode.intValue()) {
                    return type;
                }
            }

            return Free;
        }

        public final int getEntitlementType() {
            return this.mEntitlementType;
        }
    }

    public enum HubEntitlementStatus {
        Subscribed(0),
        Suspended(1);

        private int mEntitlementStatus;

        private HubEntitlementStatus(int status) {
            this.mEntitlementStatus = status;
        }

        /**
         * A code that matches no status returns Suspended, so any unknown value reads as
         * suspended.
         */
        public static HubEntity.HubEntitlementStatus findByStatus(int entitlementStatusCode) {
            HubEntity.HubEntitlementStatus[] types = values();
            HubEntity.HubEntitlementStatus[] entitlementStatus = types;
            int entitlementStatuslength = types.length;

            for(int entitlementStatusIndex = 0; entitlementStatusIndex < entitlementStatuslength; ++entitlementStatusIndex) {
                HubEntity.HubEntitlementStatus status = entitlementStatus[entitlementStatusIndex];
                if(status.getEntitlementStatus() == entitlementStatusCode) {
                    return status;
                }
            }

            return Suspended;
        }

        public final int getEntitlementStatus() {
            return this.mEntitlementStatus;
        }
    }
}
