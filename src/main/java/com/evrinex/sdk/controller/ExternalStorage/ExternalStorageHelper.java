/*
 * Builds, looks up and deletes external storage records and their top folder through a
 * ContentResolver. createExternalStorageEntity makes a record keyed by a composite id. The folder
 * from createExternalStorageFolder carries that id in externalSite, and file and folder rows are
 * matched on their external_site column when deleteSite removes them together with the record.
 * Lookups by id come in a blocking form, getExternalStorageDetails, which the token and
 * force-login helpers build on, and a callback form that uses AsyncQueryHandler.
 */
package com.evrinex.sdk.controller.ExternalStorage;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrinex.sdk.controller.service.account.AccountMode;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.LastModified;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ExternalStorageHelper {

    protected static String TAG = ExternalStorageHelper.class.getSimpleName();

    public static ExternalStorageEntity createExternalStorageEntity(String gatewayId, String userName, String siteUrl, String backendUrl, String authToken, AccountMode type) {
        ExternalStorageEntity externalStorageEntity = new ExternalStorageEntity();

        externalStorageEntity.hubId = "ALL";
        externalStorageEntity.siteName = gatewayId;
        externalStorageEntity.userName = userName;
        externalStorageEntity.baseUrl = siteUrl;
        externalStorageEntity.backendUrl = backendUrl;

        // The id joins five fields with dots. For example, hub "ALL", gateway "g1", user "u", site
        // "s" and backend "b" give "ALL.g1.u.s.b", so the same inputs always give the same id.
        externalStorageEntity.storageId = externalStorageEntity.hubId + "." + externalStorageEntity.siteName + "." + externalStorageEntity.userName + "." + externalStorageEntity.baseUrl + "." + externalStorageEntity.backendUrl;
        externalStorageEntity.authToken = authToken;
        // Only the numeric value of the account mode is stored.
        externalStorageEntity.storageType = type.value;
        return externalStorageEntity;
    }


    /**
     * The folder id is the storage id plus "*bu_0", and its parent is the fixed root id, so it
     * sits directly under the root. lastModifiedMs becomes the last-modified time.
     */
    public static FolderEntity createExternalStorageFolder(String name, String externalStorageId, String actionJson, long lastModifiedMs) {
        FolderEntity entity = new FolderEntity();
        entity.hubId = "ALL";
        entity.id = externalStorageId + "*bu_0";
        entity.name = name;
        entity.lastModified = new LastModified(lastModifiedMs);
        entity.parent = StorageEntity.ROOT_STORAGE_ID_STRING;
        entity.entitySource = StorageEntity.EntitySource.Buzzsaw;
        entity.entitySourceRaw = StorageEntity.EntitySource.Buzzsaw.getCode();
        entity.storage_type = "0";
        entity.actionsJson = actionJson;
        entity.externalSite = externalStorageId;
        return entity;
    }


    public interface OnStorageDetailsFound {
        public void userStorageDetailsFound(ExternalStorageEntity entity);
    }

    /**
     * Files and folders are matched by their external_site column and the storage row by
     * EXTERNAL_STORAGE_ID, all with the same siteID, in three separate delete calls.
     */
    public static void deleteSite(ContentResolver resolver, String siteID) {
        String whereClause = "external_site = ? ";
        int filesRemoved = resolver.delete(FileEntity.CONTENT_URI, whereClause, new String[]{siteID});
        int foldersRemoved = resolver.delete(FolderEntity.CONTENT_URI, whereClause, new String[]{siteID});

        whereClause = "EXTERNAL_STORAGE_ID = ? ";
        int siteRemoved = resolver.delete(ExternalStorageEntity.CONTENT_URI, whereClause, new String[]{siteID});

        new StringBuilder("Disconnect + ").append(siteID).append(" delete ").append(siteRemoved).append(" site, ")
                .append(filesRemoved).append(" files ").append(foldersRemoved).append(" and folders");
    }

    /*
  Method to get auth token
   */
    public static String getExternalStorageAuthToken(ContentResolver resolver, String storageId) {

        // Stays null when storageId is null or when no stored record matches it.
        String token = null;
        if (storageId != null) {
            ExternalStorageEntity externalEntity = getExternalStorageDetails(resolver, storageId);
            if (externalEntity != null) {
                token = externalEntity.authToken;
            }
        }
        return token;
    }


    public static ExternalStorageEntity getExternalStorageDetails(ContentResolver resolver, String storageId) {


        // Null and empty ids return null without running a query.
        if (TextUtils.isEmpty(storageId))
            return null;

        ExternalStorageEntity entity = null;

        Cursor c = null;

        try {

            String where = "EXTERNAL_STORAGE_ID = ? ";

            c = resolver.query(
                    ExternalStorageEntity.CONTENT_URI,
                    null,
                    where,
                    new String[]{
                            storageId
                    },
                    null);

            // Only the first matching row is read. A null cursor or an empty result leaves entity
            // null.
            if (c != null && c.moveToFirst()) {
                entity = ExternalStorageEntity.createFromCursor(ExternalStorageEntity.class, c);
            }


        } finally {
            // The finally block closes the cursor even when the query or the row reading throws.
            if (c != null) {
                c.close();
            }
        }


        return entity;
    }


    public static void getExternalStorageDetailsAsync(ContentResolver resolver, String storageId, final OnStorageDetailsFound userStorageDetails) {

        // AsyncQueryHandler runs the query off the calling thread. It delivers onQueryComplete on
        // the thread that created the handler, and that thread needs a Looper.
        final AsyncQueryHandler queryHandler = new AsyncQueryHandler(resolver) {
            @Override
            protected final void onQueryComplete(int token, Object cookie, Cursor c) {

                try {
                    // The callback gets null when the cursor is null or has no rows, and gets the
                    // entity built from the first row otherwise.
                    if (c != null && c.moveToFirst() && c.getCount() > 0) {
                        userStorageDetails.userStorageDetailsFound(ExternalStorageEntity.createFromCursor(ExternalStorageEntity.class, c));
                    } else {
                        userStorageDetails.userStorageDetailsFound(null);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        };

        // Token -1 and a null cookie are passed because onQueryComplete reads neither.
        queryHandler.startQuery(
                -1,
                null,
                ExternalStorageEntity.CONTENT_URI,
                null,
                "EXTERNAL_STORAGE_ID = ? ",
                new String[]{
                        storageId
                },
                null);
    }

    /**
     * Returns the folder's storage record only for Buzzsaw-sourced folders that lack a folderList
     * action. It returns null otherwise, and also when no record matches folder.externalSite.
     */
    public static ExternalStorageEntity isForceLoginBuzzsawNeeded(FolderEntity folder, ContentResolver resolver) {

        if (StorageEntity.EntitySource.Buzzsaw.equals(folder.entitySource) &&
                folder.getAction(NovaActions.NovaActionsEnum.folderList) == null) {
            return getExternalStorageDetails(resolver, folder.externalSite);
        }
        return null;


    }

    /**
     * Jackson maps the JSON keys server, site_base_url and site_backend_base_url onto these
     * fields.
     */
    public static class ServerDetails implements Serializable {
        @JsonProperty("server")
        public String server;
        @JsonProperty("site_base_url")
        public String site_base_url;
        @JsonProperty("site_backend_base_url")
        public String site_backend_base_url;
    }

}
