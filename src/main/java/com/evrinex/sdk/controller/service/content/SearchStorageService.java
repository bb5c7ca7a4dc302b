/*
 * Searches storage for a query on one hub, caches the matches through content providers and
 * records which items matched each search. Query, hub and source type come from the arguments and
 * are copied into fields by prepareFetch and fetchPage. fetchPage picks the search action for the
 * source and fetches a page through PaginationTool, keeping the response in a field.
 * loadLastUpdateTime then writes folders, files and search rows from that stored response, and
 * saveLastUpdateTime deletes older search rows for the same query, hub and source. Because these
 * steps share fields, they only reflect the most recent request.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.helpers.intentaccessor.BaseContentService;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.loader.PageFetcher;
import com.evrinex.sdk.controller.loader.PaginationTool;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageSearchEntity;
import com.evrinex.sdk.model.responses.StorageResponse;

public class SearchStorageService extends BaseContentService {
    // ================ Action ================

    private static final int ACTION_STORAGE_SEARCH = SdkActions.Action_SearchStorageService_search;

    /**
     * 3,600,000 ms = 60 × 60 × 1000, passed to the ContentSource built in getContentSource.
     */
    private static final long ONE_HOUR_MS = 3600000L;

    // Intent extra parameters
    private static final String INTENT_SEARCH_STORAGE_QUERY = "SearchStorageService.INTENT_SEARCH_STORAGE_QUERY";
    private static final String INTENT_SEARCH_SOURCE_TYPE = "SearchStorageService.INTENT_SEARCH_SOURCE_TYPE";
    private static final String INTENT_HUB_ID = "SearchStorageService.INTENT_HUB_ID";

    private UserSession sdk;

    /**
     * Set by fetchPage and read by loadLastUpdateTime, which ignores its own result argument and
     * uses this field instead.
     */
    private StorageResponse response;

    /**
     * searchQuery, sourceType and hubId are set by prepareFetch and fetchPage and read later by
     * saveLastUpdateTime, loadLastUpdateTime and the page fetcher, so they must be filled before those
     * run.
     */
    String searchQuery;

    /**
     * Chooses which search action fetchPage uses; its code is stored in the search rows and
     * matched when old rows are deleted.
     */
    private StorageEntity.EntitySource sourceType;

    /**
     * In fetchPage, an empty value is replaced by the session's current hub, and later steps use
     * the replaced value.
     */
    private String hubId;

    A360NetworkClient controller;

    public SearchStorageService() {
        super("SearchStorageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }

    public static Intent createSearchIntent(Context context) {
        String name = getAction(context, ACTION_STORAGE_SEARCH, SearchStorageService.class);
        return new Intent(name);
    }

    /**
     * hubId may be empty, because fetchPage falls back to the session hub; refresh is stored by
     * putRefreshRateExtra.
     */
    public static Intent createSearchIntentWithParams(Context context, String searchQuery, String hubId, StorageEntity.EntitySource sourceType, boolean refresh) {
        String name = BaseService.getAction(context, ACTION_STORAGE_SEARCH, SearchStorageService.class);
        Intent intent = new Intent(name);
        intent.putExtra(INTENT_HUB_ID, hubId);
        intent.putExtra(INTENT_SEARCH_SOURCE_TYPE, sourceType);
        intent.putExtra(INTENT_SEARCH_STORAGE_QUERY, searchQuery);
        putRefreshRateExtra(intent, refresh);
        return intent;
    }

    @Override
    protected final ContentSource getContentSource(String action) {
        ContentSource source = null;

        if (actionEqual(ACTION_STORAGE_SEARCH, action)) {
            // Only the search action gets a content source; any other action yields null.
            source = new ContentSource(this, ONE_HOUR_MS, StorageSearchEntity.CONTENT_URI);
        }

        return source;
    }

    @Override
    protected final void saveLastUpdateTime(String action, long lastUpdate) {

        ContentResolver cr = getContentResolver();
        // Deletes only rows for the current query, hub and source that are older than lastUpdate.
        // For example, with rows stamped 1000 and 5000 and lastUpdate 5000, the 1000 row goes and
        // the 5000 row stays.
        String where = "search_term =? and hub_id =? and data_source_type =? and last_update < ? ";
        String[] selectionArgs = new String[] { searchQuery, hubId, String.valueOf(sourceType.getCode()),
                String.valueOf(lastUpdate) };
        cr.delete(StorageSearchEntity.CONTENT_URI, where, selectionArgs);
    }

    @Override
    protected final AbstractPaginatedResponse<StorageEntity> fetchPage(String action, boolean isPaging, Bundle args) {

        if (actionEqual(ACTION_STORAGE_SEARCH, action)) {
            // Reads the same arguments as prepareFetch, so the fields are filled even if
            // prepareFetch saw different values.
            searchQuery = args.getString(INTENT_SEARCH_STORAGE_QUERY);
            sourceType = (StorageEntity.EntitySource) args.getSerializable(INTENT_SEARCH_SOURCE_TYPE);
            hubId = args.getString(INTENT_HUB_ID);
            // Null or empty both count as missing here.
            if (TextUtils.isEmpty(hubId)) {
                hubId = UserSession.getInstance().getHub().id;
            }
            NovaSingleAction searchAction = null;
            // Nitrogen searches use the cached drive folder's action; if no drive folder is
            // stored, searchAction stays null.
            if (StorageEntity.EntitySource.Nitrogen.equals(this.sourceType)) {
                final FolderEntity driveFolder = FolderEntity.getDriveFolder(getContentResolver());
                if (driveFolder != null) {
                    searchAction = driveFolder.getAction(NovaActionsEnum.filesystemSearch);
                }
            } else if (StorageEntity.EntitySource.Qontext.equals(this.sourceType)) {
                // Qontext searches look the hub up by id in the local hub table and take its
                // search action.
                final HubEntity hub = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI,
                        getContentResolver(), hubId);
                searchAction = hub.getAction(NovaActionsEnum.filesystemSearch);
            } else {
                // Any other source leaves searchAction null and is only logged.
                Log.wtf(TAG, "Search is not implemented for source " + this.sourceType);
            }

            // The fetcher sends the query as search_text with an auth bundle; the cast relies on
            // the page coming back as the StorageResponse the fetcher builds.
            response = (StorageResponse) PaginationTool.fetchPage(getContentResolver(), isPaging, searchAction, new PageFetcher() {
                @Override
                public PaginatedResponse fetch(NovaSingleAction action) {
                    Bundle params = new Bundle();
                    params.putString("search_text", searchQuery);
                    return controller.requestActionWithObject(action,
                            StorageResponse.class,
                            params, controller.createAuthBundle());
                }
            });
        }

        // For any action other than search, this returns whatever the previous search left in the
        // field.
        return response;
    }

    @Override
    protected final boolean shouldRefresh(String action, Bundle args) {
        if (actionEqual(ACTION_STORAGE_SEARCH, action)) {
            return isRefreshNeeded(action, null);
        }
        return isRefreshNeeded(action, null);
    }

    @Override
    protected final void prepareFetch(String action, Bundle args) {
        // Unlike fetchPage, no hub fallback is applied here.
        hubId = args.getString(INTENT_HUB_ID);
        searchQuery = args.getString(INTENT_SEARCH_STORAGE_QUERY);
        sourceType = (StorageEntity.EntitySource) args.getSerializable(INTENT_SEARCH_SOURCE_TYPE);
    }

    @Override
    protected final long loadLastUpdateTime(String action, AbstractPaginatedResponse result) {
        // Stays -1 when there is no response, the request failed or it returned no entries.
        long lastUpdate = -1;
        if (response != null && response.isSuccess() && response.entries.size() > 0) {
            BaseApiEntitiesList<FileEntity> files = new BaseApiEntitiesList<>();
            BaseApiEntitiesList<FolderEntity> folders = new BaseApiEntitiesList<>();
            BaseApiEntitiesList<StorageSearchEntity> searchResults = new BaseApiEntitiesList<>();
            // One timestamp is used for every row from this page, so saveLastUpdateTime's
            // last_update comparison keeps or deletes the whole page together.
            lastUpdate = System.currentTimeMillis();

            for (StorageEntity entity : response.entries) {
                // Sideload items to storage; type 0 marks a folder
                if (entity.type.intValue() == StorageEntity.STORAGE_TYPE_FOLDER) {
                    // When the save helpers return false, the entity is collected and bulk
                    // inserted after the loop instead.
                    if (!StorageService.saveFolderEntity(getContentResolver(), (FolderEntity) entity)) {
                        folders.add((FolderEntity) entity);
                    }
                } else {
                    if (!StorageService.saveFileEntity(getContentResolver(), (FileEntity) entity, true, hubId, false)) {
                        files.add((FileEntity) entity);
                    }
                }

                // One search row per entity, folder or file, linking its id to the query, hub,
                // source code and timestamp.
                StorageSearchEntity se = new StorageSearchEntity();
                se.search_term = searchQuery;
                se.id = entity.id;
                se.hubId = hubId;
                se.sourceType = sourceType.getCode();
                se.last_update = lastUpdate;
                searchResults.add(se);
            }

            if (folders.size() > 0) {
                ContentValues[] foldersArray = folders.toContentValues();
                // The hub id is passed to the provider as a query parameter on the insert URI.
                Uri baseURI = Uri.parse(FolderEntity.CONTENT_URI + "?hub_id=" + hubId);
                getContentResolver().bulkInsert(baseURI, foldersArray);
            }

            if (files.size() > 0) {
                ContentValues[] filesArray = files.toContentValues();
               Uri baseURI = Uri.parse(FileEntity.CONTENT_URI + "?hub_id=" + hubId);
                getContentResolver().bulkInsert(baseURI, filesArray);
            }

            if (searchResults.size() > 0) {
                ContentValues[] searchArray = searchResults.toContentValues();
                getContentResolver().bulkInsert(StorageSearchEntity.CONTENT_URI, searchArray);
            }
        }

        return lastUpdate;
    }

}
