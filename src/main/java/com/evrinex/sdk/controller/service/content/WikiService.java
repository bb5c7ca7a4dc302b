/*
 * Fetches a project's wiki entries page by page and caches them in the WikiEntity table.
 * prepareFetch stores the project id, which shouldRefresh, fetchPage, loadLastUpdateTime and
 * saveLastUpdateTime all use. fetchPage looks up the project's wikis action and fetches a page
 * through PaginationTool, keeping it in the response field. loadLastUpdateTime stores that page's
 * entries and returns a timestamp, and saveLastUpdateTime removes the project's rows that carry
 * any other timestamp.
 */
package com.evrinex.sdk.controller.service.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.evrinex.sdk.model.responses.WikiResponse;

/**
 * Fetches the wiki entries of a project.
 *
 */
public class WikiService extends BaseContentService {

    private static final String PACKAGE_PREFIX = WikiService.class.getPackage().getName();
    
    public static final String PROJECT_ID_EXTRA = PACKAGE_PREFIX + ".INTENT_PROJECT_ID";

    /**
     * Builds the request intent with the project id and, through putRefreshRateExtra, the refresh
     * flag.
     */
    public static Intent newWikiIntent(Context context, String projectId, boolean wantRefreshRate)
    {
        String action = BaseService.getAction(context, SdkActions.Action_WikiService_getWikiByProject, WikiService.class);
        Intent intent = new Intent(action);

        intent.putExtra(PROJECT_ID_EXTRA, projectId);

        putRefreshRateExtra(intent, wantRefreshRate);
        return intent;
    }

    private Context context;
    private UserSession sdkInstance;

    A360NetworkClient apiController;


    public WikiService() {
        super("WikiService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        sdkInstance = UserSession.getInstance();
        apiController =  sdkInstance.accountController;
    }
    

    @Override
    protected final long loadLastUpdateTime(String actionName, AbstractPaginatedResponse page) {
        // -1 is returned when no entries were stored: a null, failed or empty response.
        long lastUpdateTime = -1;
        // User info is stored even when the response is unsuccessful. loadLastUpdateTime reads the response
        // field, not the page argument.
        if (response != null && response.userInfo != null && !response.userInfo.isEmpty()){
            getContentResolver().bulkInsert(UserInfoEntity.CONTENT_URI, response.userInfo.toContentValues());
        }


        if (response != null && response.isSuccess () && response.entries.size() > 0 ) {
            // Each entry is tagged with the project being fetched before its content values are
            // built.
            for (WikiEntity entry: response.entries) {
                entry.inProjectId = projectId;
            }
            ContentValues[] values = response.entries.toContentValues();
            getContentResolver().bulkInsert(WikiEntity.CONTENT_URI, values);
            // The value comes from the content values that were just inserted, and is the one
            // later passed to saveLastUpdateTime.
            lastUpdateTime = BaseApiEntitiesList.getContentValueLastUpdate(values);
        }

        return lastUpdateTime;
    }

    /**
     * fetchPage sets response and loadLastUpdateTime reads it; prepareFetch sets projectId.
     */
    WikiResponse response = null;
    String projectId = null;

    @Override
    protected final AbstractPaginatedResponse<WikiEntity> fetchPage(String actionName, boolean isFirstPage, Bundle bundle) {
        if (actionEqual(SdkActions.Action_WikiService_getWikiByProject, actionName)) {
            // The wikis action comes from the project cached locally under projectId.
            ProjectEntity projectEntity = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI, getContentResolver(), projectId);
            // PaginationTool receives the wikis action and isFirstPage, and the PageFetcher makes
            // the authenticated request for whichever page action it is given.
            response = (WikiResponse) PaginationTool.fetchPage(getContentResolver(), isFirstPage, projectEntity.getAction(NovaActionsEnum.wikis), new PageFetcher(){
                @Override
                public PaginatedResponse fetch(NovaSingleAction pageAction) {
                    return (WikiResponse) apiController.requestAction(pageAction, WikiResponse.class, apiController.createAuthBundle());
                }
            });
        }
        return response;
    }

    @Override
    protected final ContentSource getContentSource(String actionName) {

        if ( actionEqual(SdkActions.Action_WikiService_getWikiByProject, actionName) ) {
            // Both branches return the same source: the WikiEntity table with an interval of 1000
            // * 15, that is 15 seconds if the unit is milliseconds.
            return new ContentSource(this, 1000 * 15, WikiEntity.CONTENT_URI);
        }

        return new ContentSource(this, 1000 * 15, WikiEntity.CONTENT_URI);

    }

    @Override
    protected final void saveLastUpdateTime(String actionName, long lastUpdateTime) {
        
        // Deletes only this project's rows whose last_update differs from the saved value. For
        // example, after saving 5000, a row of the same project with 4000 is removed, while rows
        // of other projects stay.
        getContentResolver().delete(WikiEntity.CONTENT_URI, "last_update != ? and in_project = ? ", new String[]{String.valueOf(lastUpdateTime), projectId});
        
    }

    @Override
    protected final boolean shouldRefresh(String actionName, Bundle extras) {

        if ( actionEqual(SdkActions.Action_WikiService_getWikiByProject, actionName) ) {
            // Freshness is tracked per project, under the WikiEntity key and the in_project
            // column.
            return isRefreshNeededForKey(actionName, "WikiEntity", "in_project", projectId );
        }

        return super.shouldRefresh(actionName, extras);
    }

    @Override
    protected final void prepareFetch(String actionName, Bundle extras) {

        // Must run before fetchPage, loadLastUpdateTime and shouldRefresh, which all read projectId. It is
        // null if the extra is absent.
        projectId = extras.getString(PROJECT_ID_EXTRA);

    }
    
}
