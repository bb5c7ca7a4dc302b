/*
 * Runs storage requests as an intent-driven content service: the static factory methods build
 * intents whose action string picks a branch and whose extras carry ids, and the overridden hooks
 * serve them. Folder and project listings take the paginated path. prepareFetch records the listed
 * folder and hub, fetchPage requests each page, loadLastUpdateTime writes the entries and records
 * their timestamps, and saveLastUpdateTime deletes child rows older than those timestamps. File
 * information, public links, folder creation and download-data refresh are answered in a single
 * pass by fetchContent. Hub, folder, external site and timestamps live in instance fields, so the
 * later steps read whatever the most recent preparing call stored.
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

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.intentaccessor.BaseContentService;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.content_provider.database.EntityDatabaseHelper;
import com.evrinex.sdk.controller.loader.PageFetcher;
import com.evrinex.sdk.controller.loader.PaginationTool;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.requests.EditPublicLinkRequest;
import com.evrinex.sdk.model.requests.GetPublicLinkInfoRequest;
import com.evrinex.sdk.model.requests.NewFolderRequest;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.FolderInfoResponse;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;
import com.evrinex.sdk.model.responses.ProjectsResponse;
import com.evrinex.sdk.model.responses.PublicLinkResponse;
import com.evrinex.sdk.model.responses.RefreshUrlResponse;
import com.evrinex.sdk.model.responses.StorageResponse;

/**
 * Overrides the content-service hooks. getContentSource and shouldRefresh decide whether a
 * paginated listing is refetched, fetchPage and loadLastUpdateTime fetch and store it, and
 * saveLastUpdateTime prunes stale rows. fetchContent serves the non-paginated actions and hands
 * any action it does not know to the base class.
 */
public class StorageService extends BaseContentService {

    /**
     * Prefix shared by every extra and result key below, taken from this class's package when the
     * class loads.
     */
    private static final String PACKAGE_NAME = StorageService.class.getPackage().getName();

    /**
     * Keys are the package name followed directly by the suffix, with no separator. For example,
     * "com.evrinex.sdk.controller.service.contentINTENT_FOLDER_ID".
     */
    private static final String EXTRA_FOLDER_ID = PACKAGE_NAME + "INTENT_FOLDER_ID";
    private static final String EXTRA_FILE_ID = PACKAGE_NAME + "INTENT_FILE_ID";
    private static final String EXTRA_FILE_LINK = PACKAGE_NAME + "INTENT_FILE_LINK";
    private static final String EXTRA_FOLDER_NAME = PACKAGE_NAME + "INTENT_FOLDER_NAME";
    private static final String EXTRA_PARENT_FOLDER_ID = PACKAGE_NAME + "INTENT_PARENT_FOLDER_ID";
    private static final String EXTRA_HUB_ID = PACKAGE_NAME + "INTENT_HUB_ID";
    private static final String EXTRA_PUBLIC_LINK_ID = PACKAGE_NAME + "INTENT_PUBLIC_LINK_ID";
    private static final String EXTRA_PUBLIC_VIEWER_LINK = PACKAGE_NAME + "INTENT_PUBLIC_VIEWER_LINK";
    private static final String EXTRA_PUBLIC_LINK_PASSWORD = PACKAGE_NAME + "INTENT_PUBLIC_LINK_PASSWORD";
    private static final String EXTRA_EXTERNAL_SITE = PACKAGE_NAME + "INTENT_EXTERNAL_SITE";
    /**
     * Read only in the project-list branch of fetchPage, where it decides whether the drive
     * preference is requested.
     */
    private static final String EXTRA_IS_DRIVE_APP = PACKAGE_NAME
            + "INTENT_IS_DRIVE_APP";
    /**
     * Besides naming an extra, this is the result-bundle key under which fetchFileInformation
     * returns the freshly stored FileEntity.
     */
    public static final String EXTRA_FILE_ENTITY = PACKAGE_NAME + "INTENT_EXTRA_FILE_ENTITY";
    private static final String EXTRA_ACTIONS_JSON = PACKAGE_NAME + "INTENT_ACTIONS_JSON";
    /**
     * Carries a serializable NovaSingleAction that the refresh-download branch executes exactly as
     * received.
     */
    private static final String EXTRA_SINGLE_ACTION = PACKAGE_NAME + "INTENT_SINGLE_ACTION";
    /**
     * Read only by the edit branch: true creates or updates the public link, false deletes an
     * enabled link.
     */
    private static final String EXTRA_PUBLIC_LINK_ENABLED = PACKAGE_NAME + "INTENT_PUBLIC_LINK_ENABLED";
    /**
     * Used when a public link is created or updated, to set whether the shared file may be
     * downloaded.
     */
    private static final String EXTRA_PUBLIC_LINK_DOWNLOADABLE = PACKAGE_NAME + "INTENT_PUBLIC_LINK_DOWNLOADABLE";

    /**
     * Result key for the created folder as it is read back from the content provider after
     * insertion.
     */
    public static final String BUNDLE_FOLDER_ENTITY = PACKAGE_NAME + "BUNDLE_FOLDER_ENTITY_RESPONSE";
    /**
     * Result key for the DownloadFileData parsed from a refresh response; it is set only when
     * parsing succeeded and a refresh action is present.
     */
    public static final String BUNDLE_FILE_DOWNLOAD_DATA = PACKAGE_NAME + "BUNDLE_FILE_DOWNLOAD_DATA";
    /**
     * Result key for the whole OpenPublicLinkResponse, both for model files and for non-model
     * files opened through a public link.
     */
    public static final String RESULT_PUBLIC_LINK_DATA = PACKAGE_NAME + "RESULT_PUBLIC_LINK_DATA";
    public static final String RESULT_PUBLIC_LINK_META_DATA = PACKAGE_NAME + "RESULT_PUBLIC_LINK_META_DATA";
    /**
     * Result key for whether the metadata request created the link itself; true only when the
     * created link's response succeeded.
     */
    public static final String RESULT_PUBLIC_LINK_IS_AUTO_CREATED = PACKAGE_NAME + "RESULT_PUBLIC_LINK_IS_AUTO_CREATED";

    private static String TAG = "StorageService";
    /**
     * Timestamp cut-off for pruning folders. -1 means no folder rows were written for the current
     * page; loadLastUpdateTime resets it, and saveLastUpdateTime replaces -1 with the current
     * time.
     */
    private long folderLastUpdate = -1;
    /**
     * Same as folderLastUpdate, for file rows; it bounds which child files saveLastUpdateTime
     * deletes or marks as not fetched yet.
     */
    private long fileLastUpdate = -1;

    /**
     * Session singleton, assigned in onCreate; resolveHubId falls back to its hub when an intent
     * carries no hub id.
     */
    private UserSession sdk;
    /**
     * Network client taken from the session's account controller; every request in this class goes
     * through it, so it must be set before any fetch hook runs.
     */
    A360NetworkClient controller;

    // state carried between the fetch and the save steps of a refresh
    String parentFolderId;
    /**
     * Overwritten by fetchPage, fetchContent and prepareFetch from the intent's hub extra, or from
     * the session hub when that extra is empty.
     */
    String hubId;
    /**
     * Assigned only in the folder-listing branch of fetchPage; loadLastUpdateTime copies it onto
     * each entry of that page.
     */
    String externalSite;

    public StorageService() {
        // Passes the service name to the base constructor.
        super("StorageService");
    }

    /**
     * Reads the session and its network client once the service exists; both fields stay null
     * until this runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }

    /**
     * The file id selects the stored row; fetchContent fills a missing parent folder and external
     * site from that row before fetching.
     */
    public static Intent getFileInformationIntent(Context context, String fileId) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_getFileInformation, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);

        return intent;
    }

    /**
     * Uses the same action as getFileInformationIntent, so only the extra differs; fetchContent
     * reads the link only when no file id extra is present.
     */
    public static Intent getFileInformationByLinkIntent(Context context, String fileLink) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_getFileInformation, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_LINK, fileLink);

        return intent;
    }

    /**
     * The serialized action is run unchanged in fetchContent, and externalSite chooses which
     * stored external token accompanies it.
     */
    public static Intent getRefreshDownloadDataIntent(Context context, String fileId,
            NovaActions.NovaSingleAction downloadFileAction 
            ,String externalSite) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_refresh_download_data, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_SINGLE_ACTION, downloadFileAction);
        intent.putExtra(EXTRA_EXTERNAL_SITE, externalSite);

        return intent;
    }

    /**
     * A parent id given here overrides the parent of the stored row and is written onto the
     * fetched file.
     */
    public static Intent getFileInformationWithParentIntent(Context context, String fileId, String
            parentFolderId) {
        Intent intent = getFileInformationIntent(context, fileId);
        intent.putExtra(EXTRA_PARENT_FOLDER_ID, parentFolderId);
        return intent;
    }

    /**
     * rootFolderId must name a stored folder, because the request is sent through that row's
     * createFolder action; the new folder is stored with it as parent.
     */
    public static Intent getCreateFolderIntent(Context context, String hubId, String rootFolderId, 
            String newFolderName) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_createFolder, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_HUB_ID, hubId);
        intent.putExtra(EXTRA_FOLDER_ID, rootFolderId);
        intent.putExtra(EXTRA_FOLDER_NAME, newFolderName);
        return intent;
    }

    /**
     * Always passes false as the refresh flag and adds the hub id, which getNovaAction uses to
     * find the folder row.
     */
    public static Intent getFolderContentsIntent(Context context, String folderId, String externalSite,
    		boolean isDriveApp, String hubId) {
    	Intent intent = getStorageIntent(context, folderId, externalSite, isDriveApp, false);
    	intent.putExtra(EXTRA_HUB_ID, hubId);
    	return intent;
    }

    /**
     * The folder id chooses the action: the root storage id yields the project-list action, and
     * any other id a folder listing. For example, passing StorageEntity.ROOT_STORAGE_ID_STRING
     * makes fetchPage take its projects branch.
     */
    public static Intent getStorageIntent(Context context, String folderId, String externalSite,
            boolean isDriveApp, boolean wantedRefreshRate) {
        String action = BaseService.getAction(context,
                StorageEntity.ROOT_STORAGE_ID_STRING.equals(folderId) ?
                        SdkActions.Action_StorageService_getProjects :
                        SdkActions.Action_StorageService_folderById, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FOLDER_ID, folderId);
        intent.putExtra(EXTRA_EXTERNAL_SITE, externalSite);
		intent.putExtra(EXTRA_IS_DRIVE_APP, isDriveApp);
        putRefreshRateExtra(intent, wantedRefreshRate);
        return intent;
    }

    /**
     * downloadable matters only when no enabled link exists and fetchContent creates one.
     */
    public static Intent getPublicLinkMetaDataIntent(Context context, String fileId,
            boolean downloadable) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_getPublicLinkMetaData, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_PUBLIC_LINK_DOWNLOADABLE, downloadable);
        return intent;
    }

    /**
     * With enabled true, a missing link is created and an existing one updated; with enabled
     * false, an enabled link is deleted.
     */
    public static Intent getEditPublicLinkMetaDataIntent(Context context, String fileId,
            boolean enabled, boolean downloadable) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_editPublicLinkMetaData, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_PUBLIC_LINK_ENABLED, enabled);
        intent.putExtra(EXTRA_PUBLIC_LINK_DOWNLOADABLE, downloadable);
        return intent;
    }

    /**
     * The password may be null. fetchContent replaces an empty hub id with the session hub before
     * sending the request body.
     */
    public static Intent getPublicLinkDataIntent(Context context, String publicLinkId, String hubId,
            String password) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_getPublicLinkData, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PUBLIC_LINK_ID, publicLinkId);
        intent.putExtra(EXTRA_PUBLIC_LINK_PASSWORD, password);
        intent.putExtra(EXTRA_HUB_ID, hubId);
        return intent;
    }

    /**
     * The link is formatted into the URL path, and the request is marked as not needing
     * authentication.
     */
    public static Intent getPublicViewerLinkIntent(Context context, String publicLink) {
        String action = BaseService.getAction(context,
                SdkActions.Action_StorageService_getPublicViewerLinkInfo, StorageService.class);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PUBLIC_VIEWER_LINK, publicLink);
        return intent;
    }

    // Common Functions

    public static Intent withDefaultRefresh(Intent intent) {
        // Writes false as the refresh extra on the same intent and returns it, so the call can be
        // chained.
        putRefreshRateExtra(intent, false);
        return intent;
    }

    /**
     * Mutates and returns the given intent; the site later selects the external token and is
     * copied onto listed entries.
     */
    public static Intent withExternalSite(Intent intent, String externalSite) {
        intent.putExtra(EXTRA_EXTERNAL_SITE, externalSite);
        return intent;
    }

    /**
     * Keeps a non-empty provided id, otherwise uses the session hub, and returns null or empty
     * when neither exists. For example, "" with session hub "h1" gives "h1", while "h2" stays
     * "h2".
     */
    private static String resolveHubId(UserSession session, String providedHubId) {
        String hubId = providedHubId;
        if (TextUtils.isEmpty(hubId) && session != null && session.getHub() != null) {
            hubId = session.getHub().id;
        }

        return hubId;
    }

    /**
     * Writes the owner row only for non-external entries that have an owner id, and copies that id
     * into ownerId. ownerId reaches the database only if the entity's content values are built
     * after this call.
     */
    private static void saveOwnerEntity(ContentResolver contentResolver, StorageEntity storageEntity) {
        if (storageEntity.ownerEntity != null &&
        		storageEntity.ownerEntity.id != null &&
                storageEntity.externalSite == null) {
            contentResolver.insert(UserInfoEntity.CONTENT_URI, storageEntity.ownerEntity.toContentValues());
            storageEntity.ownerId = storageEntity.ownerEntity.id;
        }
    }

    /**
     * Returns what savePreviousLocalData reports and does nothing for a null entity. The entity
     * itself is inserted only when saveInDb is true; both callers here pass false and insert it
     * themselves later.
     */
    public static boolean saveFileEntity(ContentResolver contentResolver, FileEntity fileEntity, 
    		boolean savePreviousLocalData, String hubId, boolean saveInDb) {
        boolean isPreviousLocalDataExists = false;
        if (fileEntity != null) {
            saveOwnerEntity(contentResolver, fileEntity);

            isPreviousLocalDataExists = fileEntity.savePreviousLocalData(contentResolver, savePreviousLocalData);
    		if (saveInDb) {
		        contentResolver.insert(
		                        A360NetworkClient.addHubId(FileEntity.CONTENT_URI, hubId), 
		                        fileEntity.toContentValues());
    		}
        }

        return isPreviousLocalDataExists;
    }

    /**
     * Unlike saveFileEntity, this writes no owner row; loadLastUpdateTime calls saveOwnerEntity
     * separately after setting externalSite.
     */
    public static boolean saveFolderEntity(ContentResolver contentResolver, FolderEntity folderEntity) {
        boolean isPreviousLocalDataExists = false;
        if (folderEntity != null) {
            isPreviousLocalDataExists = folderEntity.savePreviousLocalData(contentResolver);
        }

        return isPreviousLocalDataExists;
    }

    /**
     * Fetches one file either through its stored row (fileId) or through a link URL, then stores
     * the result and returns it under EXTRA_FILE_ENTITY. A failed response is wrapped as is, and
     * fails outright when neither an id nor a link is given or the stored row is missing.
     */
    public static ServiceResult fetchFileInformation(A360NetworkClient controller, 
            ContentResolver contentResolver,
            String hubId, String fileId, String fileLink, String parentId, String externalSite, 
            boolean allowDirtyData) {
        ServiceResult result;
        FileInfoResponse response;
        // Looked up before the branch because both the id request and the link request send this
        // token.
        String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(contentResolver, 
                externalSite);
        FileEntity previousFileInfo;
        // Passed to toContentValues at the final insert: with an id it becomes the stored row's
        // last_update, with a link it stays the current time.
        long lastUpdate = System.currentTimeMillis();
        if (!TextUtils.isEmpty(fileId)) {
            // The request is built from the stored row, so a file that was never listed cannot be
            // fetched by id and fails without any network call.
            previousFileInfo = FileEntity.queryEntityById(FileEntity.class, 
                    StorageEntity.CONTENT_URI,
                    contentResolver, fileId, hubId);
            if (previousFileInfo == null) {
                Log.wtf(TAG, "Attempt to get file information for a missing file? ID = " + fileId);
                return ServiceResult.failure();
            } 
            lastUpdate = previousFileInfo.last_update;
            response = controller.getFileInfo(previousFileInfo, externalToken);
        } else if (!TextUtils.isEmpty(fileLink)) {
            // The link is formatted into a resource URL and sent by GET with the auth bundle
            // carrying the external token.
            Log.wtf(TAG, "Attempt to get file information using Link = " + fileLink);
            String fileLinkUrl = controller.context.getString(SdkActions.api_file_open_by_link,
                    fileLink);
            response = (FileInfoResponse) controller.getPath(fileLinkUrl, null, FileInfoResponse.class,
                    A360NetworkClient.putExternalToken(controller.createAuthBundle(), externalToken));
        } else {
            Log.wtf(TAG, "fileId and fileLink parameters are null for getFileInformation API");
            return ServiceResult.failure();
        }
        // A successful response without file_info counts as a failure and is wrapped like any
        // other failed response, which may be null.
        if (response != null && response.isSuccess() && response.file_info != null) {
            if (parentId != null) {
                response.file_info.parent = parentId;
            }
            response.file_info.extendedInfoLastUpdate = System.currentTimeMillis();

            // Only a non-null site replaces the response's value, so a null argument keeps
            // whatever the server returned.
            if (externalSite != null) {
            	response.file_info.externalSite = externalSite;
            }

        	// Used when neither the intent nor the session provided a hub, so the rows below are
        	// keyed by the server's hub.
        	if (hubId == null) {
        		hubId = response.file_info.hubId;
        	}
            // allowDirtyData is passed as the savePreviousLocalData flag. The insert is skipped
            // here because the file is written once, below, after sheets or the response version
            // are set.
            saveFileEntity(contentResolver, response.file_info, allowDirtyData, hubId, false); 
            response.file_info.OnInitiatingFromCursor();

            if (response.file_info.isModelFile()) {
                response.file_info.setSheets(contentResolver);
            }

            // Only non-model files get the current database version stamped; model files get their
            // sheets attached instead.
            if (!response.file_info.isModelFile()) {
                response.file_info.responseVersion = EntityDatabaseHelper.currentVersion.value;
            }
            // update file with the newly fetched information
            contentResolver.insert(
                    A360NetworkClient.addHubId(FileEntity.CONTENT_URI, hubId), 
                    response.file_info.toContentValues(lastUpdate));

            // The result carries the same object that was just inserted, so callers see the stored
            // fields including the parent override.
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_FILE_ENTITY, response.file_info);
            result = new ServiceResult(b);
        } else {
            result = new ServiceResult(response);
        }

        return result;
    }

    /**
     * Picks the listing's action from the stored folder or hub row and lets PaginationTool drive
     * the requests, supplying a callback that performs each page request. Unknown actions return
     * null.
     */
    @Override
    protected final AbstractPaginatedResponse fetchPage(final String action, boolean skipRefresh,
            Bundle extras) {
        AbstractPaginatedResponse response;
        
        // Refreshed per call because later hooks read the field for the provider URIs.
        hubId = resolveHubId(sdk, extras.getString(EXTRA_HUB_ID));

        if (actionEqual(SdkActions.Action_StorageService_folderById, action)) {
            NovaActions.NovaSingleAction novaAction = getNovaAction(action, extras); 
            // externalSite is kept in the field so loadLastUpdateTime can stamp it on every entry of the
            // page. The external token is looked up once and reused for each next-page request.
            externalSite = extras.getString(EXTRA_EXTERNAL_SITE);
            final String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(
                    getContentResolver(), externalSite);
            
            // The anonymous fetcher captures the final externalToken, so every page of one listing
            // uses the token looked up here.
            response = (StorageResponse) PaginationTool.fetchPage(getContentResolver(), skipRefresh, novaAction,
                    new PageFetcher() {
                @Override
                public PaginatedResponse fetch(NovaActions.NovaSingleAction nextPageAction) {
                    StorageResponse response = null;
                    response = controller.requestAction(nextPageAction,
                            StorageResponse.class,
                            A360NetworkClient.putExternalToken(controller.createAuthBundle(), externalToken));

                    return response;
                }
            });

        } else if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
            // Project lists need no external token; each page uses only the session auth bundle.
            NovaActions.NovaSingleAction novaAction = getNovaAction(action, extras); 
            ProjectsResponse projectsResponse = (ProjectsResponse) PaginationTool.fetchPage(getContentResolver(),
                    skipRefresh, novaAction,
                    new PageFetcher() {
                @Override
                public PaginatedResponse fetch(NovaActions.NovaSingleAction nextPageAction) {
                    ProjectsResponse response;
                    response = 
                        controller.requestAction(nextPageAction, ProjectsResponse.class, 
                                controller.createAuthBundle());
                    return response;
                }
            });
            response = projectsResponse;
            
            // Post-processing happens only on success; a failed or null response is returned
            // untouched.
            if (response != null && projectsResponse.isSuccess()) {
                boolean isDriveApp = extras.getBoolean(EXTRA_IS_DRIVE_APP);
                // The drive preference is requested only when both skipRefresh and the drive-app
                // flag are true.
                if (skipRefresh && isDriveApp) {
                    controller.getDrivePreference();
                }
                if (projectsResponse.entries != null) {
                    // Each project is stamped with the Qontext source code before
                    // loadLastUpdateTime bulk-inserts the entries.
                    for (ProjectEntity entity : projectsResponse.entries) {
                        entity.entitySourceRaw = StorageEntity.EntitySource.Qontext.getCode();
                    }
                }
            }
        } else {
            // Returning null lets the caller treat an unknown listing action as a failed fetch.
            Log.wtf(TAG, "fetch content was called without a known action!");
            response = null;
        }
        return response;
    }

    /**
     * Both listings use 60 * 60 * 1000 = 3,600,000 ms, one hour, as the refresh interval;
     * isRefreshDue compares the age of the stored pagination row with it. Other actions get null,
     * but shouldRefresh passes no pagination row for them, so this is never dereferenced for them.
     */
    @Override
    protected final ContentSource getContentSource(String action) {
        if (actionEqual(SdkActions.Action_StorageService_folderById, action)) {
            return new ContentSource(this, 60 * 60 * 1000, StorageEntity.CONTENT_URI);
        } else if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
            return new ContentSource(this, 60 * 60 * 1000, ProjectEntity.CONTENT_URI);
        }

        return null;
    }

    /**
     * Serves every non-paginated action by matching the action string; anything unmatched goes to
     * the base class.
     */
    @Override
    protected final ServiceResult fetchContent(String action, Bundle extras) {
        ServiceResult result;

        hubId = resolveHubId(sdk, extras.getString(EXTRA_HUB_ID));
        
        String fileId = extras.getString(EXTRA_FILE_ID);

        if (actionEqual(SdkActions.Action_StorageService_getFileInformation, action)) {
            String fileLink = null;
            // Read from a literal key with default false and passed on as the flag that keeps
            // previous local data.
            boolean allowDirtyData = 
                    extras.getBoolean("com.evrinex.sdk.controller.service.BaseService.WANTED_REFRESH_RATE", false);

            String parentFolderId = extras.getString(EXTRA_PARENT_FOLDER_ID);
            String externalSite = extras.getString(EXTRA_EXTERNAL_SITE);
            // When an id is given, the stored row fills in an external site or parent folder that
            // the intent left empty. The link extra is read only when there is no id.
            if (fileId != null) {
                FileEntity storedFile = FileEntity.queryEntityById(FileEntity.class, 
                                A360NetworkClient.addHubId(FileEntity.CONTENT_URI, hubId), 
                                getContentResolver(), fileId, hubId);
                if (storedFile != null) {
                	if (TextUtils.isEmpty(externalSite)) {
                		externalSite = storedFile.externalSite;
                	}
                    if (TextUtils.isEmpty(parentFolderId)) {
                        parentFolderId = storedFile.parent;
                    }
                }
            } else if (extras.containsKey(EXTRA_FILE_LINK)){
                fileLink = extras.getString(EXTRA_FILE_LINK);
            }

            result = fetchFileInformation(controller, 
                    getContentResolver(),
                    hubId, 
                    fileId,
                    fileLink,
                    parentFolderId, externalSite,
                    allowDirtyData);

        } else if (actionEqual(SdkActions.Action_StorageService_getPublicLinkData, action)) {
            // Posts the link id, hub and password with signed headers; the three branches below
            // depend on which parts of the response are present.
            String publicLinkId = extras.getString(EXTRA_PUBLIC_LINK_ID);
            String password = extras.getString(EXTRA_PUBLIC_LINK_PASSWORD);
            String modelViewerUrlPath = controller.context.getString(
                                                    SdkActions.api_file_open_public_link);
            OpenPublicLinkResponse response = (OpenPublicLinkResponse)
                    controller.postPath(modelViewerUrlPath,
                                        new GetPublicLinkInfoRequest(publicLinkId, hubId, password),
                                        OpenPublicLinkResponse.class,
                                        controller.createSignedHeaders("POST"));

            // A response with both file info and a manifest is a model file and goes to
            // handlePublicLinkResponse; file info alone is a plain file stored directly.
            if (response != null &&
                    response.fileInfo != null &&
                    response.manifest != null) {
                result = handlePublicLinkResponse(response);
            } else if (response != null && response.fileInfo != null) {
                //for non-modelable file
                response.fileInfo.isPublicLink = true;
                // The plain file is marked as a public link, not ready for offline use, and filed
                // under the dummy public hub without notifying observers.
                response.fileInfo.isReadyForOffline = false;
                response.fileInfo.hubId = StorageEntity.DUMMY_PUBLIC_HUB_ID;
                getContentResolver().insert(
                        A360NetworkClient.addWithoutNotifyHubId(FileEntity.CONTENT_URI, StorageEntity.DUMMY_PUBLIC_HUB_ID),
                        response.fileInfo.toContentValues());
                Bundle bundle = new Bundle();
                bundle.putSerializable(RESULT_PUBLIC_LINK_DATA, response);
                result = new ServiceResult(bundle);
            } else if (response != null && response.error != null) {
                // A server error is wrapped as is; a response with no file info and no error
                // becomes code 0 with "response is empty".
                result = new ServiceResult(response);
            } else {
                result = new ServiceResult(0, "response is empty");
            }
        } else if (actionEqual(SdkActions.Action_StorageService_getPublicLinkMetaData, action)) {
            PublicLinkResponse response;
            // Reads the current link state and auto-creates a link when it exists but is disabled.
            // For example, success plus disabled followed by a successful creation gives
            // isAutoCreated true; a failed creation resets it to false and the result wraps that
            // failed response.
            boolean downloadable = extras.getBoolean(EXTRA_PUBLIC_LINK_DOWNLOADABLE);
            FileEntity fileEntity = FileEntity.queryEntityById(FileEntity.class,
                                                        FileEntity.CONTENT_URI,
                                                        getContentResolver(), fileId);
            response = controller.getPublicLink(fileEntity);
            boolean isAutoCreated = false;
            if (response != null && response.isSuccess() && !response.isLinkEnabled()) {
                isAutoCreated = true;
                response = controller.createPublicLink(response.actionsJson, downloadable);
                if (response == null || !response.isSuccess()) {
                    isAutoCreated = false;
                }
            }
            // The result wraps whichever response came last, and the same object is also put under
            // RESULT_PUBLIC_LINK_META_DATA.
            result = new ServiceResult(response);
            result.getBundle().putSerializable(RESULT_PUBLIC_LINK_META_DATA, response);
            result.getBundle().putBoolean(RESULT_PUBLIC_LINK_IS_AUTO_CREATED, isAutoCreated);
        } else if (actionEqual(SdkActions.Action_StorageService_editPublicLinkMetaData, action)) {
            // Reads the link first, then acts on it according to the enabled flag from the intent.
            PublicLinkResponse response;
            FileEntity fileEntity = FileEntity.queryEntityById(FileEntity.class,
                    FileEntity.CONTENT_URI,
                    getContentResolver(), fileId);
            boolean enabled = extras.getBoolean(EXTRA_PUBLIC_LINK_ENABLED);
            boolean downloadable = extras.getBoolean(EXTRA_PUBLIC_LINK_DOWNLOADABLE);
            response = controller.getPublicLink(fileEntity);
            if (enabled) {
                // A disabled link is created with the requested download setting, and an enabled
                // one is updated through the updatePublicLink action parsed from the same
                // actionsJson. A failed read is returned unchanged.
                if (response != null && response.isSuccess() && !response.isLinkEnabled()) {
                    response = controller.createPublicLink(response.actionsJson, downloadable);
                } else if (response != null && response.isSuccess()) {
                    EditPublicLinkRequest request = new EditPublicLinkRequest(downloadable);
                    response = controller.requestActionWithObject(
                            new NovaActions(response.actionsJson)
                                    .getActionByActionName(NovaActions.NovaActionsEnum.updatePublicLink),
                            PublicLinkResponse.class, request, controller.createAuthBundle());
                }
                result = new ServiceResult(response);
                result.getBundle().putSerializable(RESULT_PUBLIC_LINK_META_DATA, response);
            } else {
                // Deletion runs only for an enabled link. Otherwise the read response is returned,
                // whether the link was already disabled or the read failed.
                if (response != null && response.isSuccess() && response.isLinkEnabled()) {
                    BaseResponse baseResponse = (BaseResponse)
                            controller.requestAction(new NovaActions(response.actionsJson)
                                    .getActionByActionName(NovaActions.NovaActionsEnum.deletePublicLink),
                                    PublicLinkResponse.class, controller.createAuthBundle());
                    result = new ServiceResult(baseResponse);
                } else {
                    result = new ServiceResult(response);
                }
            }
        } else if (actionEqual(SdkActions.Action_StorageService_getPublicViewerLinkInfo, action)) {
            String viewerLink = extras.getString(EXTRA_PUBLIC_VIEWER_LINK);
            String modelViewerUrlPath = controller.context.getString(
                                            SdkActions.api_file_open_public_viewer_link, viewerLink);
            // Signed headers are used, with a flag telling the network client to skip
            // authentication for this request.
            Bundle networkHeadersExtra = controller.createSignedHeaders("GET");
            //Note: no need for auth
            networkHeadersExtra.putBoolean("AUTH_NOT_NEEDED", true);
            OpenPublicLinkResponse response = (OpenPublicLinkResponse)
                    controller.getPath(modelViewerUrlPath,
                            null,
                            OpenPublicLinkResponse.class,
                            networkHeadersExtra);

            // Only a successful response is handed on; handlePublicLinkResponse still checks for
            // file info and a manifest itself.
            if (response != null && response.isSuccess()) {
                result = handlePublicLinkResponse(response);
            } else {
                result = new ServiceResult(response);
            }
        } else if (actionEqual(SdkActions.Action_StorageService_createFolder, action)) {
            String rootFolderId = extras.getString(EXTRA_FOLDER_ID);
            String newFolderName = extras.getString(EXTRA_FOLDER_NAME);
            
            new StringBuilder("createFolder root folder id = ").append(rootFolderId).append(" folder name = ")
                    .append(newFolderName);
            NewFolderRequest request = new NewFolderRequest(newFolderName);
            // The stored root folder row supplies the createFolder action, and the folder name
            // travels in the request body.
            FolderInfoResponse folderResponse = controller.requestActionWithObject(
                    BaseEntity.queryEntityById(FolderEntity.class,
                            A360NetworkClient.addHubId(StorageEntity.CONTENT_URI, hubId),
                            controller.context.getContentResolver(),
                            rootFolderId).getAction(NovaActions.NovaActionsEnum.createFolder),
                    FolderInfoResponse.class, request, controller.createAuthBundle());
            result = new ServiceResult(folderResponse);
            // On success the new folder's parent is set to the root id, the folder is inserted
            // with notification, and it is read back so the result holds the stored form.
            if (folderResponse != null &&
                    folderResponse.isSuccess() &&
                    folderResponse.folder_info != null) {
                folderResponse.folder_info.parent = rootFolderId;
                
                Uri uri = A360NetworkClient.addHubId(FolderEntity.CONTENT_URI, hubId);
                getContentResolver().insert(uri, folderResponse.folder_info.toContentValues());
                FolderEntity entity = FolderEntity.queryEntityById(FolderEntity.class, uri,
                                                                   getContentResolver(),
                                                                   folderResponse.folder_info.id,
                                                                   hubId);
                result.getBundle().putSerializable(BUNDLE_FOLDER_ENTITY, entity);
            }
        } else if (actionEqual(SdkActions.Action_StorageService_refresh_download_data, action)) {
            NovaActions.NovaSingleAction downloadFileAction = (NovaActions.NovaSingleAction)
                    extras.getSerializable(EXTRA_SINGLE_ACTION);
            // The external site extra selects the token that is added to the auth bundle for the
            // download-refresh request.
            String externalToken = ExternalStorageHelper.getExternalStorageAuthToken(
                    getContentResolver(), extras.getString(EXTRA_EXTERNAL_SITE));
            
            RefreshUrlResponse response = null;
            
            Bundle bundle = controller.createAuthBundle();
            A360NetworkClient.putExternalToken(bundle, externalToken);
            response = controller.requestAction(downloadFileAction, RefreshUrlResponse.class, bundle);
            result = new ServiceResult(response);
            // The raw download data is parsed leniently. It is written to the file row and
            // returned only when parsing yields an object with a refresh action.
            if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.downloadFileDataRaw)) {
                DownloadFileData downloadFileData = 
                        AppUtils.fromJsonSafe(
                        response.downloadFileDataRaw, DownloadFileData.class);
                if (downloadFileData != null &&
                        downloadFileData.getRefreshAction() != null) {
                        FileEntity.updateDownloadData(getContentResolver(), fileId, response.downloadFileDataRaw);
                    result.getBundle().putSerializable(BUNDLE_FILE_DOWNLOAD_DATA, downloadFileData);
                }
            }
        } else {
            // Any action not listed here, including the paginated ones, is left to the base
            // content service.
            result = super.fetchContent(action, extras);
        }

        return result;
    }

    /**
     * Completes a model-file public link. It marks the file, resolves its source and model fields,
     * prepares a sheet-processing intent when sheets exist, stores the file under the dummy public
     * hub and then sends that intent. A response without file info or a manifest becomes code 0
     * with an explanatory message.
     */
    private ServiceResult handlePublicLinkResponse(OpenPublicLinkResponse response) {
        ServiceResult result;
        Intent sheetProcessIntent = null;

        if (response != null && response.fileInfo != null) {
            // Applied whenever file info exists, even if a missing manifest makes the result a
            // failure below.
            response.fileInfo.setPublicLinkFile();
        }

        if (response != null &&
                response.fileInfo != null &&
                response.manifest != null) {

            // Resolved before the sheet intent is built, because that intent takes entitySource.
            if (response.fileInfo.entitySourceRaw != null) {
                response.fileInfo.entitySource = StorageEntity.EntitySource.findByCode(
                        response.fileInfo.entitySourceRaw);
            }
            response.fileInfo.setModelFields();
            // model file with sheets: request processing of its sheets
            if (response.fileInfo.modelType != null &&
                    response.manifest.sheets != null) {
                // Each sheet is tied to the file id and the dummy hub, so the processed sheets
                // line up with the stored file row.
                for (SheetEntity sheet : response.manifest.sheets) {
                    sheet.fileId = response.fileInfo.id;
                    sheet.hubId = StorageEntity.DUMMY_PUBLIC_HUB_ID;
                    sheet.setSheetType();
                }

                response.fileInfo.setDownloadResult();
                response.fileInfo.manifestRequestTimeStamp = System.currentTimeMillis();
                // A missing id is replaced by "Viewer" plus the current milliseconds before the
                // intent and the stored row use it.
                if (response.fileInfo.id == null) {
                    response.fileInfo.id = "Viewer" +
                                                    String.valueOf(System.currentTimeMillis());
                }
                sheetProcessIntent = DownloadFileService.createProcessSheetsIntent(this,
                                    response.fileInfo.id,
                                    response.fileInfo.version_id,
                                    response.fileInfo.name,
                                    StorageEntity.DUMMY_PUBLIC_HUB_ID,
                                    response.fileInfo.modelType,
                                    System.currentTimeMillis(),
                                    response.fileInfo.entitySource,
                                    response.manifest.sheets);
            }

            // Set after the intent is built; both the intent and the stored row use the same dummy
            // hub.
            response.fileInfo.hubId = StorageEntity.DUMMY_PUBLIC_HUB_ID; //dummy ID parameter used for public viewer files
            response.fileInfo.messagesRaw = response.manifest.messagesRaw;
            // Inserted without notifying observers, and before the sheet intent is sent, so the
            // row already exists when processing is requested.
            getContentResolver().insert(
                        A360NetworkClient.addWithoutNotifyHubId(FileEntity.CONTENT_URI, StorageEntity.DUMMY_PUBLIC_HUB_ID),
                        response.fileInfo.toContentValues());

            if (sheetProcessIntent != null) {
                //request the sheets process for the public viewer file
                IntentAccessor.send(this, sheetProcessIntent, null);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_PUBLIC_LINK_DATA, response);
            result = new ServiceResult(bundle);
        } else {
            result = new ServiceResult(0, "public viewer link response missing response data");
        }

        return result;
    }

    /**
     * For folder listings, prunes children of parentFolderId that the current page did not
     * rewrite; for project lists, deletes projects whose last_update differs from update.
     */
    @Override
    protected final void saveLastUpdateTime(String action, long update) {
        if (actionEqual(SdkActions.Action_StorageService_folderById, action)) {
            // check if there are folders/files that weren't updated in this current refresh cycle
            // so we can remove them
            if (folderLastUpdate == -1) {
            	// Falls back to the current time when loadLastUpdateTime wrote no folders or
            	// files. For example, a page holding only folders leaves fileLastUpdate at -1, so
            	// every matching child file older than now becomes a deletion candidate.
            	folderLastUpdate = System.currentTimeMillis();
            }
            if (fileLastUpdate == -1) {
            	fileLastUpdate = System.currentTimeMillis();
            }
            
            // first delete files older than this update time
            // exclude all ready for offline and in progress files
            long lastUpdateTime = fileLastUpdate;
            // Deletes only plain child files: not offline, not accessed, not uploading, without a
            // local download path. The six placeholders match the six arguments in order.
            int numDeleted = 
                getContentResolver().delete(
                    A360NetworkClient.addWithoutNotifyHubId(FileEntity.CONTENT_URI, hubId),
                    "FileEntity.last_update < ? and " +
                    "IS_READY_FOR_OFFLINE <> ? and " +
                    "upload_status <> ? and " +
                    "LAST_ACCESSED = ? and " +
                    "parent = ? and " +
                    "upload_status = ? and " +
                    "local_download_path IS NULL ", new String[] {
                        String.valueOf(lastUpdateTime),
                        "1",
                        "1",
                		"0",
                        parentFolderId,
                        UploadStatus.NONE.getStatusStr()
                        });
            new StringBuilder("deleted ").append(numDeleted).append(" files OnRefresh");

            // some files may have not been updated but still belong to current
            // refresh cycle.
            ContentValues values = new ContentValues();
            // Files that are older but were kept by the delete filters are marked as not fetched
            // yet, and this update notifies observers, unlike the deletes.
            values.put("last_update", Long.valueOf(FileEntity.LAST_UPDATE_NOT_FETCHED_YET));
            int updated =
                    getContentResolver().update(
                            A360NetworkClient.addHubId(FileEntity.CONTENT_URI, hubId),
                    values,
                    "FileEntity.last_update < ? and " +
                            "parent = ? ",
                    new String[] {String.valueOf(lastUpdateTime), parentFolderId});
            new StringBuilder("updated ").append(updated).append(" files OnRefresh");

            // now delete folders of older update time
            // exclude all unsynced folders
            lastUpdateTime = folderLastUpdate;

            // For the root listing, folders from the Buzzsaw source are excluded from deletion.
            String newFolderExtraStatement = "";
            if (parentFolderId.equals(StorageEntity.ROOT_STORAGE_ID_STRING)) {
                newFolderExtraStatement = " and entity_source" +
                                " <> " +
                                StorageEntity.EntitySource.Buzzsaw.getCode();
            }

            // Only folders with no upload status are deleted, so folders still waiting to upload
            // survive a refresh.
            numDeleted =
                    getContentResolver().delete(
                    A360NetworkClient.addWithoutNotifyHubId(FolderEntity.CONTENT_URI, hubId),
                    "FolderEntity.last_update < ? and " +
                    "parent = ? and " +
                    "upload_status =? "  +
                    newFolderExtraStatement,
                    new String[] {String.valueOf(lastUpdateTime), parentFolderId, UploadStatus.NONE.getStatusStr()});
            new StringBuilder("deleted ").append(numDeleted).append(" folders OnRefresh");
            
        } else {
            // remove all projects which were not updated
            getContentResolver().delete(
                    A360NetworkClient.addHubId(ProjectEntity.CONTENT_URI, hubId),
                    "last_update != ? ",
                    new String[] {String.valueOf(update)});
        }
    }

    /**
     * For either listing, looks up the stored pagination row by the action's rel; a missing row
     * means a refresh is due. Other actions are always due.
     */
    @Override
    protected final boolean shouldRefresh(String action, Bundle extras) {
        boolean shouldRefresh;
        
        if (actionEqual(SdkActions.Action_StorageService_folderById, action)) {
            NovaActions.NovaSingleAction api = getNovaAction(action, extras);
            // Find next page data and base download decision on this
            PaginationEntity entity = 
                PaginationEntity.getNextPageAction(getContentResolver(), api.rel);
            shouldRefresh = isRefreshDue(action, entity);
        } else if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
            NovaActions.NovaSingleAction api = getNovaAction(action, extras);
            // Find next page data and base download decision on this
            PaginationEntity entity = 
                PaginationEntity.getNextPageAction(getContentResolver(), api.rel);
            shouldRefresh = isRefreshDue(action, entity);
        } else {
            shouldRefresh = isRefreshDue(action, null);
        }

        return shouldRefresh;
    }

    /**
     * Example: a row last updated 30 minutes ago gives 1,800,000 ms, which is not above 3,600,000,
     * so no refresh; after 90 minutes it is due. An age of exactly one hour is not due.
     */
    private boolean isRefreshDue(String action, PaginationEntity data) {
        boolean isDeltaPassed = true;
        if (data != null) {
            ContentSource source = getContentSource(action);
             if (verboseLogging) {
                 new StringBuilder().append("Passed ")
                                 .append(System.currentTimeMillis() - data.last_update);
             }
             isDeltaPassed = System.currentTimeMillis() - data.last_update > source.refreshRate;
            if (verboseLogging) {
                new StringBuilder().append(action).append(" - isDeltaPassed ").append(isDeltaPassed);
            }
        }

        return isDeltaPassed;
    }

    /**
     * Reads the listing action from the stored folder row (folderList) or hub row (getProjects).
     * An unknown action yields an empty NovaSingleAction.
     */
    private NovaActions.NovaSingleAction getNovaAction(String action, Bundle extras) {
        NovaActions.NovaSingleAction novaAction = null;
        if (actionEqual(SdkActions.Action_StorageService_folderById, action)) {
            String folderId = extras.getString(EXTRA_FOLDER_ID);
            String theHubId = resolveHubId(sdk, extras.getString(EXTRA_HUB_ID));
            FolderEntity entity = FolderEntity
                    .queryEntityById(
                            FolderEntity.class, 
                            A360NetworkClient.addHubId(StorageEntity.CONTENT_URI, theHubId),
                            getContentResolver(), 
                            folderId, 
                            theHubId);
            novaAction = entity.getAction(NovaActions.NovaActionsEnum.folderList);
        } else if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
            HubEntity entity = HubEntity.queryEntityById(HubEntity.class, 
			           HubEntity.CONTENT_URI,
			           getContentResolver(), 
			           resolveHubId(sdk, extras.getString(EXTRA_HUB_ID)));
            novaAction = entity.getAction(NovaActions.NovaActionsEnum.getProjects);
        } else {
            Log.wtf(TAG, "getNovaAction called with unknown service action");
            novaAction = new NovaActions.NovaSingleAction();
        }

        return novaAction;
    }

    /**
     * loadLastUpdateTime and saveLastUpdateTime read parentFolderId and hubId from these instance
     * fields, so they hold the values of the most recently prepared request.
     */
    @Override
    protected final void prepareFetch(final String action, Bundle extras) {
        // This id becomes the parent of every listed entry and scopes the deletions that follow.
        parentFolderId = extras.getString(EXTRA_FOLDER_ID);
        hubId = resolveHubId(sdk, extras.getString(EXTRA_HUB_ID));
    }

    /**
     * Writes the page's entries to the content provider. Projects return their last-update value,
     * while folder listings return -1 and keep their folder and file cut-offs in fields for
     * saveLastUpdateTime.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final long loadLastUpdateTime(String action, AbstractPaginatedResponse extra) {
        // reset timestamps; they are set below for the later clean up
        folderLastUpdate = -1;
        fileLastUpdate = -1;
        long lastUpdate = -1;
        if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
        	@SuppressWarnings("rawtypes")
			ContentValues[] cv = extra.entries.toContentValues();
            // All projects of the page are bulk-inserted, and the update value is taken from the
            // written content values.
            getContentResolver().bulkInsert(
                    A360NetworkClient.addHubId(ProjectEntity.CONTENT_URI, hubId),
                    cv);
            lastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(cv);
        } else if (actionEqual(SdkActions.Action_StorageService_folderById, action)
                && extra != null && extra.isSuccess()) {
            BaseApiEntitiesList<FileEntity> files = new BaseApiEntitiesList<FileEntity>();
            BaseApiEntitiesList<FolderEntity> folders = new BaseApiEntitiesList<FolderEntity>();

            // now store each one of the entries
            for (StorageEntity storage : ((StorageResponse) extra).entries) {
                // set the correct parent ID for this file
                storage.parent = parentFolderId;
                // and store in Database; types 0 and 2 are folders
                if (storage.type.intValue() == StorageEntity.STORAGE_TYPE_FOLDER || 
                		storage.type.intValue() == StorageEntity.STORAGE_TYPE_PROJECT) {
                    // Each entry is saved through the helper and then collected so the whole page
                    // is written in one bulk insert below.
                    StorageService.saveFolderEntity(getContentResolver(), (FolderEntity) storage);
                    folders.add((FolderEntity) storage);
                } else {
                    StorageService.saveFileEntity(getContentResolver(), (FileEntity) storage,
                    		true, hubId, false);
                    files.add((FileEntity) storage);
                }

                // Set before saveOwnerEntity, so entries of an external listing get no owner row
                // written.
                storage.externalSite = externalSite;
                StorageService.saveOwnerEntity(getContentResolver(), storage);
            }
            // add a local wiki folder under a Qontext folder that sits directly in the root
            if (files.size() + folders.size() > 0) {
                // The parent is looked up without a hub in the URI; the wiki folder is added only
                // for a root-level Qontext folder or project.
                FolderEntity parentFolder = BaseEntity.queryEntityById(FolderEntity.class,
                        StorageEntity.CONTENT_URI,
                        getContentResolver(), parentFolderId);
                FolderEntity wikiFolder = null;
                if (parentFolder != null && parentFolder.parent != null
                        && parentFolder.parent.equals(StorageEntity.ROOT_STORAGE_ID_STRING)
                        && (parentFolder.type.intValue() == StorageEntity.STORAGE_TYPE_FOLDER || parentFolder.type.intValue() == StorageEntity.STORAGE_TYPE_PROJECT)
                        && parentFolder.entitySource == StorageEntity.EntitySource.Qontext) {
                    wikiFolder = new FolderEntity();
                    // Built from the parent id, for example "f1" gives "wiki_f1", so each refresh
                    // produces the same id for the same parent.
                    wikiFolder.id = "wiki_" + parentFolder.id;
                    wikiFolder.parent = parentFolderId;
                    wikiFolder.type = StorageEntity.STORAGE_TYPE_WIKI;
                    wikiFolder.rootFolderId = parentFolder.rootFolderId;
                    wikiFolder.entitySourceRaw = StorageEntity.EntitySource.Qontext.getCode();
                    wikiFolder.syncingType = parentFolder.syncingType;
                    wikiFolder.hubId = hubId;
                    wikiFolder.name = "Wiki Folder";
                }

                if (wikiFolder != null) {
                    folders.add(wikiFolder);
                }
            }
            
            // save the folders in the content provider
            if (folders.size() > 0) {
                @SuppressWarnings("rawtypes")
                ContentValues[] cv = folders.toContentValues();
                
                // Written without notifying observers; the update value of these rows becomes the
                // cut-off for the folder deletion.
                getContentResolver().bulkInsert(
                                        A360NetworkClient.addWithoutNotifyHubId(
                                                        FolderEntity.CONTENT_URI, hubId), cv);
                folderLastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(cv);
            }
            
            // save the files in the content provider
            if (files.size() > 0) {
                @SuppressWarnings("rawtypes")
                ContentValues[] cv = files.toContentValues();

                // Likewise without notification; fileLastUpdate taken from these values limits
                // which child files are deleted or marked.
                getContentResolver().bulkInsert(
                                        A360NetworkClient.addWithoutNotifyHubId(
                                                        FileEntity.CONTENT_URI, hubId), cv);
                fileLastUpdate = BaseApiEntitiesList.getContentValueLastUpdate(cv);
            }
        }

        return lastUpdate;
    }

    /**
     * After the base handling, sets the more-data flag for project lists from the stored next-page
     * action. A missing or empty action gives false.
     */
    @Override
    protected final void onRefreshSkipped(ServiceResult result, String action, Bundle parameters) {
        super.onRefreshSkipped(result, action, parameters);

        if (actionEqual(SdkActions.Action_StorageService_getProjects, action)) {
            HubEntity entity = HubEntity.queryEntityById(HubEntity.class, 
                    HubEntity.CONTENT_URI,
                    getContentResolver(), 
                    resolveHubId(sdk, parameters.getString(EXTRA_HUB_ID)));
            if (entity != null) {
                NovaActions.NovaSingleAction projectsAction = entity.getAction(NovaActions.NovaActionsEnum.getProjects);
                if (projectsAction != null) {
                    PaginationEntity pagination = PaginationEntity.getNextPageAction(
                                                                      getContentResolver(), 
                                                                      projectsAction.rel);
                    if (pagination != null) {
                    	// if has next page then we have more data!
                        result.getBundle().putBoolean(
                                "com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", 
                                !TextUtils.isEmpty(pagination.nextPageAction));
                    }
                }
            }
        }
    }
}
