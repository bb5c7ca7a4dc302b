/*
 * Fetches activity feeds for a project or for the current hub, and also refreshes a single
 * activity, adds a comment, and deletes failed local activities. prepareFetch stores the project
 * or user id, and shouldRefresh compares the age of the stored page with a refresh rate. fetchPage
 * keeps the paginated response in a field and stamps ids on its entries. loadLastUpdateTime reads
 * that field, so it relies on fetchPage having run first. It writes user info, the kept activities
 * and their comments through the content resolver, then returns the batch's last_update, which
 * saveLastUpdateTime uses to purge synced rows from other batches. Comments and whole activities
 * are stored as JSON produced by a shared Jackson mapper.
 */
package com.evrinex.sdk.controller.service.content.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.evrinex.helpers.intentaccessor.BaseContentService;
import com.evrinex.helpers.intentaccessor.BaseService;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.loader.PageFetcher;
import com.evrinex.sdk.controller.loader.PaginationTool;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.PaginationEntity;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.FileAct;
import com.evrinex.sdk.model.requests.AddCommentActivityRequest;
import com.evrinex.sdk.model.responses.ActivitiesResponse;
import com.evrinex.sdk.model.responses.ActivityResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * This service provides the logic for comments and activities fetching.
 */
public class ActivitiesService extends BaseContentService
{
    //elements filled by intent

    private static final String packageName = ActivitiesService.class.getPackage().getName();
    public static final String INTENT_PROJECT_ID = packageName + ".INTENT_PROJECT_ID";
    public static final String INTENT_USER_ID = packageName + ".INTENT_USER_ID";
    private static final String INTENT_EXTRA_ACTIONS_JSON = packageName + ".INTENT_EXTRA_ACTIONS_JSON";
    private static final String INTENT_EXTRA_ACTIVITY_ENTITY = packageName + ".INTENT_EXTRA_ACTIVITY_ENTITY";

    private static final String INTENT_EXTRA_LOCAL_ACTIVITY_ID = packageName + "INTENT_EXTRA_LOCAL_ACTIVITY_ID";
    private static final String INTENT_HUB = packageName + "INTENT_HUB";

    /**
     * Set by prepareFetch and getNovaAction, then stamped onto fetched entries by fetchPage; for
     * each feed, one of the two is cleared.
     */
    String projectId = null;
    String userId = null;

    //state elements
    ActivitiesResponse response = null;

    A360NetworkClient controller;
    private Context context;
    private UserSession sdk;

    public ActivitiesService()
    {
        super("ActivitiesService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        sdk = UserSession.getInstance();
        controller = sdk.accountController;
    }

    public static Intent createSingleActivityIntent(Context context,ActivityEntity activityEntity)
    {
        String action = BaseService.getAction(context, SdkActions.Action_ActivitiesService_getSingleActivity, ActivitiesService.class);
        Intent intent = new Intent(action);

        intent.putExtra(INTENT_EXTRA_ACTIVITY_ENTITY,activityEntity);
        return intent;
    }
    public static Intent createAddCommentIntent(Context context, String commentStr, ActivityEntity activityEntity)
    {
        String action = BaseService.getAction(context, SdkActions.Action_ActivitiesService_AddComment, ActivitiesService.class);
        String actionsJson = activityEntity.actionsJson;
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_ACTIONS_JSON,actionsJson);
        // Unlike the other extras, the comment extras use bare string keys, which fetchContent
        // must repeat exactly.
        intent.putExtra("INTENT_EXTRA_COMMENT_CONTENT",commentStr);
        intent.putExtra("INTENT_EXTRA_COMMENT_ACTIVITY_ENTITY",activityEntity);
        return intent;
    }


    public static Intent createProjectActivitiesIntent(Context context, String projectId, boolean forceRefresh)
    {
        String action = BaseService.getAction(context, SdkActions.Action_ActivitiesService_getActivitiesByProject, ActivitiesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_PROJECT_ID, projectId);
        // forceRefresh is turned into a refresh-rate extra by the inherited helper.
        putRefreshRateExtra(intent, forceRefresh);
        return intent;
    }

    public static Intent createUserActivitiesIntent(Context context, String userId, boolean forceRefresh)
    {
        String action = BaseService.getAction(context, SdkActions.Action_ActivitiesService_getActivitiesByUser, ActivitiesService.class);
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_USER_ID, userId);
        putRefreshRateExtra(intent, forceRefresh);
        return intent;
    }

    private static ObjectMapper objectMapper;

    /**
     * Created on first use and then reused for all comment and activity serialization.
     */
    private static ObjectMapper getObjectMapper()
    {
        if (objectMapper == null) objectMapper = new ObjectMapper();
        return objectMapper;
    }

    private void saveUserInfo(BaseApiEntitiesList<UserInfoEntity> userInfoEntities)
    {
        // All user info entries from the response are inserted in one bulk call.
        ContentValues[] userInfoContent = userInfoEntities.toContentValues();
        getContentResolver().bulkInsert(UserInfoEntity.CONTENT_URI, userInfoContent);
    }

    /**
     * For each comment, fills in the owner from the locally stored user info matched by ownerId; a
     * comment whose owner is not stored keeps its current ownerEntity. The whole comment list is
     * then serialized into rawCommentsJson, and a serialization failure is thrown as IOException.
     */
    private void saveComments(ActivityEntity activityEntity) throws IOException
    {
        //find owners info
        for (ActivityCommentsEntity aComment : activityEntity.commentsFullStructure)
        {
            Cursor c = null;
            try
            {
                c = getContentResolver().query(UserInfoEntity.CONTENT_URI, null, "UserInfoEntity__id = ?", new String[]{aComment.ownerId}, null);
                if (c != null && c.moveToFirst())
                {
                    aComment.ownerEntity = UserInfoEntity.createFromCursor(UserInfoEntity.class, c);
                }
            }
            finally
            {
                // Runs even when the query throws or finds no row, so each cursor is closed.
                AppUtils.closeCursor(c);
            }
        }

        //save json
        activityEntity.rawCommentsJson = getObjectMapper().writeValueAsString(activityEntity.commentsFullStructure);
    }

    /**
     * Adds the activity's comments to the caller's list for a later bulk insert, fills the columns
     * used for the database, inserts any missing file entities, and serializes the activity. The
     * activity row itself is not inserted here. It returns false only when JSON serialization
     * fails.
     */
    private boolean saveActivity(BaseApiEntitiesList<ActivityCommentsEntity> activityCommentsEntities, ActivityEntity activityEntity, boolean savePrevious)
    {
        boolean success = true;
        try
        {
            // A null or zero count skips the comments entirely; a positive count assumes
            // commentsFullStructure is non-null.
            if(activityEntity.numOfComments != null  && activityEntity.numOfComments > 0)
            {
                for (ActivityCommentsEntity aComment : activityEntity.commentsFullStructure)
                {
                    // Links each comment to its activity, so the bulk-inserted comment rows can be
                    // found by activity id.
                    aComment.activityId = activityEntity.id;
                    activityCommentsEntities.add(aComment);
                }
                saveComments(activityEntity);
            }
            activityEntity.typeInDb = activityEntity.getEntityType();
            activityEntity.hubId = sdk.getHub().id;
            // Any id stamped earlier by fetchPage on the same entity is replaced here with the
            // session user's id.
            activityEntity.fetchedForUserId = sdk.getAccountInfo().userInfo.id;

            if(activityEntity instanceof FileAct)
            {
                FileAct fileAct = (FileAct)activityEntity;
                if(fileAct.files != null)
                {
                    for (FileEntity file : fileAct.files)
                    {
                        //insert file entity if it doesnt exist
                        FileEntity queriedFileEntity = BaseEntity.queryEntityById(FileEntity.class, FileEntity.CONTENT_URI, getContentResolver(), file.id);
                        // Only missing files are inserted; an existing file row is left unchanged.
                        if(queriedFileEntity == null)
                        {
                            getContentResolver().insert(FileEntity.CONTENT_URI, file.toContentValues());
                        }
                    }
                }
            }
            //save json
            activityEntity.contentJsonAll = getObjectMapper().writeValueAsString(activityEntity);
            // savePrevious is true for a single-activity refresh and false for paged feeds.
            activityEntity.savePreviousData(getContentResolver(), savePrevious);

        }
        catch (IOException e)
        {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns false for a null or failed response, or when serialization fails. Otherwise it saves
     * user info first, so saveComments can resolve owners, then the comments, then the activity
     * row.
     */
    private boolean saveActivityResponse(ActivityResponse response)
    {
        if (response != null && response.isSuccess())
        {
            saveUserInfo(response.userInfo);

            //save created comments
            BaseApiEntitiesList<ActivityCommentsEntity> activityCommentsEntities = new BaseApiEntitiesList<ActivityCommentsEntity>();
            if (saveActivity(activityCommentsEntities, response.activityInfo, true))
            {
                if (activityCommentsEntities.size() > 0)
                    getContentResolver().bulkInsert(ActivityCommentsEntity.CONTENT_URI, activityCommentsEntities.toContentValues());
                getContentResolver().insert(ActivityEntity.CONTENT_URI, response.activityInfo.toContentValues());
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    protected final long loadLastUpdateTime(String action, AbstractPaginatedResponse res)
    {
        long lastUpdateTime = -1;

        saveUserInfo(response.userInfo);//save user info
        BaseApiEntitiesList<ActivityCommentsEntity> activityCommentsEntities = new BaseApiEntitiesList<ActivityCommentsEntity>();
        if (response != null && response.activityInfo != null)
        {
            BaseApiEntitiesList<ActivityEntity> respActivityEntities = response.activityInfo.entries;

            BaseApiEntitiesList<ActivityEntity> arrayListToSave = new BaseApiEntitiesList<ActivityEntity>();
            for (ActivityEntity aActivityEntity : respActivityEntities)
            {
                // Called for every entry, including entries filtered out below, so their comments
                // and files are stored even when the activity row is not.
                saveActivity(activityCommentsEntities, aActivityEntity, false);

                String entityType = aActivityEntity.getEntityType();
                boolean shouldSave = false;
                // File activities that fail isValidFileAct are never stored.
                if(aActivityEntity instanceof FileAct && !((FileAct)aActivityEntity).isValidFileAct())
                {
                    shouldSave = false;
                }
                else
                {
                    // Only the listed type codes are kept; an entry of any other type is left out
                    // of the activity table.
                    shouldSave = entityType.equals("1")||
                            entityType.equals("0")||
                            entityType.equals("3")||
                            entityType.equals("4") ||
                            entityType.equals("2")  ||
                            entityType.equals("6") ||
                            entityType.equals("5");
                }
                if(shouldSave)
                    arrayListToSave.add(aActivityEntity);
            }
            ContentValues[] contentValues = arrayListToSave.toContentValues();
            getContentResolver().bulkInsert(ActivityEntity.CONTENT_URI, contentValues);
            // The returned time comes from the content values actually inserted, so dropped
            // entries do not affect it.
            lastUpdateTime = BaseApiEntitiesList.getContentValueLastUpdate(contentValues);
        }
        if (activityCommentsEntities.size() > 0)
        {
            ContentValues[] contentValues = activityCommentsEntities.toContentValues();
            getContentResolver().bulkInsert(ActivityCommentsEntity.CONTENT_URI, contentValues);
        }
        return lastUpdateTime;
    }

    @Override
    protected final AbstractPaginatedResponse<ActivityEntity> fetchPage(String action, boolean forceFetch, Bundle extras)
    {
        NovaActions.NovaSingleAction action_activityInfo = null;

        if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByProject, action))
        {
            action_activityInfo = getNovaAction(action,extras);
            // Clearing userId leaves project-feed entries stamped with the project id only.
            userId = null;

            response = (ActivitiesResponse) PaginationTool.fetchPage(getContentResolver(), forceFetch, action_activityInfo, new PageFetcher()
            {
                @Override
                public PaginatedResponse fetch(NovaActions.NovaSingleAction action)
                {
                    return controller.getActivities(action);
                }
            });
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByUser, action))
        {
            action_activityInfo = getNovaAction(action,extras);
            // Clearing projectId leaves user-feed entries stamped with the user id from
            // prepareFetch only.
            projectId = null;

            response = (ActivitiesResponse) PaginationTool.fetchPage(getContentResolver(), forceFetch, action_activityInfo, new PageFetcher()
            {
                @Override
                public PaginatedResponse fetch(NovaActions.NovaSingleAction action)
                {
                    return controller.getActivities(action);
                }
            });
        }
        // Both ids are stamped, but only one is set for a given action; the other is cleared.
        if(response != null && response.activityInfo != null && response.isSuccess())
        {
            for (ActivityEntity aActivityEntity : response.activityInfo.entries)
            {
                aActivityEntity.fetchedForUserId = userId;
                aActivityEntity.fetchedForProjectId = projectId;
            }
        }
        return response != null ? response.activityInfo : null;
    }

    private NovaActions.NovaSingleAction getNovaAction(String action,Bundle extras)
    {
        NovaActions.NovaSingleAction result = null;
        if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByProject, action))
        {
            projectId = extras.getString(INTENT_PROJECT_ID);

            ProjectEntity project = BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI, getContentResolver(), projectId);
            result = project.getAction(NovaActions.NovaActionsEnum.activities);
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByUser, action))
        {
            HubEntity hub = BaseEntity.queryEntityById(HubEntity.class, HubEntity.CONTENT_URI, getContentResolver(), sdk.getHub().id);
            result = hub.getAction(NovaActions.NovaActionsEnum.hubActivities);
        }
        else
        {
            Log.wtf(TAG, "getNovaAction called with unknown service action");
            result = new NovaActions.NovaSingleAction();
        }
        return result;
    }

    @Override
    protected final ContentSource getContentSource(String action)
    {
        // 60 × 30 × 1000 = 1,800,000 ms, or 30 minutes; every branch uses this same value.
        long refreshRate = 60  * 30 * 1000;

        //For project activites
        if(actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByProject,action))
        {
            refreshRate = 60  * 30 * 1000;
            return new ContentSource(this,refreshRate,ActivityEntity.CONTENT_URI);
        }else if(actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByUser,action))
        {
            refreshRate =  60  * 30 * 1000;
            return new ContentSource(this,refreshRate,ActivityEntity.CONTENT_URI);
        }
        return new ContentSource(this, refreshRate, ActivityEntity.CONTENT_URI);
    }

    @Override
    protected final void saveLastUpdateTime(String action, long lastUpdate)
    {
        // Only synced rows (upload status NONE) are purged, so pending or failed local activities
        // survive. Example: after a batch stamped 5000, synced rows stamped 4000 are removed and
        // rows stamped 5000 are kept.
        getContentResolver().delete(ActivityEntity.CONTENT_URI, "last_update != ? and upload_status =? ", new String[]{String.valueOf(lastUpdate), UploadStatus.NONE.getStatusStr()});
        //removes synced activities that were not part of the batch with this last_update value
    }

    @Override
    protected final ServiceResult fetchContent(String action, Bundle extras)
    {
        boolean success = false;
        if (actionEqual(SdkActions.Action_ActivitiesService_getSingleActivity, action))
        {
            ActivityEntity rawActivityEntity = (ActivityEntity)extras.getSerializable(INTENT_EXTRA_ACTIVITY_ENTITY);
            if(rawActivityEntity != null)
            {
                A360NetworkClient c = controller;
                // The activity is fetched again through its own self link, and the result is
                // stored by saveActivityResponse.
                ActivityResponse response = c.requestAction(rawActivityEntity.getSelfAction(), ActivityResponse.class, c.createAuthBundle());
                success = saveActivityResponse(response);
            }
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_AddComment, action))
        {
            String commentContent = extras.getString("INTENT_EXTRA_COMMENT_CONTENT");
            if(!TextUtils.isEmpty(commentContent))
            {
                ActivityEntity rawActivityEntity = (ActivityEntity)extras.getSerializable("INTENT_EXTRA_COMMENT_ACTIVITY_ENTITY");
                // An empty comment, a missing entity or an activity that cannot be commented on
                // leaves success false.
                if(rawActivityEntity != null && rawActivityEntity.canComment())
                {
                    //create comment
                    ActivityCommentsEntity commentsEntity = new ActivityCommentsEntity();
                    commentsEntity.activityId = rawActivityEntity.id;
                    commentsEntity.ownerId = sdk.getAccountInfo().userInfo.id;
                    commentsEntity.content = commentContent;
                    // Example: at 1,000,000 ms, the placeholder id is "1000000" and dateMs is
                    // "1060000". The same id is used later to delete the placeholder.
                    commentsEntity.id = String.valueOf(System.currentTimeMillis());//temp view until server stamps it
                    //temporary time stamp, used only for sorting
                    commentsEntity.dateMs = String.valueOf(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS);
                    commentsEntity.isSyncing = true;
                    getContentResolver().insert(ActivityCommentsEntity.CONTENT_URI, commentsEntity.toContentValues());
                    // The current user's info is stored so saveComments can resolve the
                    // placeholder's owner.
                    getContentResolver().insert(UserInfoEntity.CONTENT_URI,sdk.getAccountInfo().userInfo.toContentValues());

                    //save it (before request)
                    try
                    {
                        if(rawActivityEntity.commentsFullStructure == null) rawActivityEntity.commentsFullStructure = new BaseApiEntitiesList<ActivityCommentsEntity>();
                        rawActivityEntity.commentsFullStructure.add(commentsEntity);
                        // A null count is treated as zero, so a count of 3 becomes 4.
                        rawActivityEntity.numOfComments = (rawActivityEntity.numOfComments == null ? 0 : rawActivityEntity.numOfComments) + 1;
                        saveComments(rawActivityEntity);
                        getContentResolver().insert(ActivityEntity.CONTENT_URI, rawActivityEntity.toContentValues()); //insert to update number of comments
                    }
                    catch (IOException e)
                    {
                        // A serialization failure is only logged; the comment is still posted.
                        e.printStackTrace();
                    }

                    A360NetworkClient c = controller;
                    ActivityResponse response = null;
                    AddCommentActivityRequest commentsRequestObject = new AddCommentActivityRequest(commentContent);
                    NovaActions.NovaSingleAction action_postComment = rawActivityEntity.getPostCommentAction();
                    Bundle bundle = c.createAuthBundle();
                    // The request body is sent as JSON, with the Content-Type header passed
                    // through the auth bundle.
                    bundle.putString("Content-Type", "application/json");

                    response = c.requestActionWithObject(action_postComment, ActivityResponse.class, commentsRequestObject, bundle);

                    Uri commentContentUri = ActivityCommentsEntity.CONTENT_URI;
                    if(response != null && response.isSuccess())
                    {
                        //silent delete of the not server-synced comment entity item
                        commentContentUri = Uri.parse(ActivityCommentsEntity.CONTENT_URI+"?WITHOUT_NOTIFY");
                    }
                    // The placeholder is deleted in every case; on success, saveActivityResponse
                    // then stores the server's version.
                    getContentResolver().delete(commentContentUri, "_id =? ", new String[]{commentsEntity.id});

                    success = saveActivityResponse(response);
                }
            }
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_DeleteLocalActivity, action))
        {
            String activityId = extras.getString(INTENT_EXTRA_LOCAL_ACTIVITY_ID);
            String hubId = extras.getString(INTENT_HUB);
            if (TextUtils.isEmpty(hubId))
            {
                hubId = sdk.getHub().id;
            }
            // The hub id travels as a URI query parameter and falls back to the session's hub when
            // the extra is empty.
            Uri activityDeleteUri = Uri.parse(ActivityEntity.CONTENT_URI+"?hub_id="+hubId);
            int rowsDeleted =   getContentResolver().delete(activityDeleteUri, "_id =? AND upload_status =? ", new String[]{activityId,UploadStatus.FAILED.getStatusStr()});// only failed activities
            // Success requires exactly one matching row in FAILED status; rows in any other status
            // are never deleted here.
            success = rowsDeleted == 1;
        }
        else
        {
            return super.fetchContent(action, extras);
        }
        return success ? ServiceResult.success() : ServiceResult.failure();
    }

    private boolean isDeltaPassed(String action, PaginationEntity paginationEntity)
    {
        boolean deltaPassed = true;
        if (paginationEntity != null)
        {
            ContentSource contentSource = getContentSource(action);
            if (verboseLogging)
            {
                new StringBuilder("Passed ").append(System.currentTimeMillis() - paginationEntity.last_update);
            }
            if (verboseLogging)
            {
                new StringBuilder().append(action).append(" - isDeltaPassed ")
                        .append(System.currentTimeMillis() - paginationEntity.last_update > contentSource.refreshRate);
            }
            //refresh only once the refresh rate has passed since the last page update
            if (System.currentTimeMillis() - paginationEntity.last_update <= contentSource.refreshRate)
            {
                deltaPassed = false;
            }
        }
        return deltaPassed;
    }

    @Override
    protected final boolean shouldRefresh(String action, Bundle extras)
    {
        NovaActions.NovaSingleAction action_activityInfo = null;

        if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByProject, action))
        {
            action_activityInfo = getNovaAction(action, extras);
            // The stored next-page entry is looked up by the link's rel, so the project and user
            // feeds age independently.
            return isDeltaPassed(action, PaginationEntity.getNextPageAction(getContentResolver(), action_activityInfo.rel));
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByUser, action))
        {
            action_activityInfo = getNovaAction(action, extras);
            return isDeltaPassed(action, PaginationEntity.getNextPageAction(getContentResolver(), action_activityInfo.rel));
        }
        else
        {
            // Actions without a feed fall back to the inherited check under the "Activities" key.
            return isRefreshNeeded(action, "Activities");
        }
    }

    @Override
    protected final void prepareFetch(String action, Bundle extras)
    {
        // Only this method stores userId; getNovaAction does not read it.
        if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByProject, action))
        {
            projectId = extras.getString(INTENT_PROJECT_ID);
        }
        else if (actionEqual(SdkActions.Action_ActivitiesService_getActivitiesByUser, action))
        {
            userId = extras.getString(INTENT_USER_ID);
        }
    }
}
