/*
 * Polls the server for the translation state of files waiting on one and reports each outcome.
 * scheduleTranslationCheck arms a delayed run plus an hourly repeating alarm, both carrying the
 * same check intent with the UploadCallbackInfo and the activity class name. Each run reaches
 * fetchContent, which queries the file provider for files still awaiting a result and fetches each
 * due file's manifest. A file then either completes (notification plus analytics), is aborted when
 * its next check lies beyond info.maxDelay, or is rescheduled with the backoff from
 * computeNextCheckTime. The instance field nextCheckTime collects the earliest recheck wanted
 * across files, and after the loop the alarm is either cancelled or re-armed for that time.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.ContentSource;
import com.evrinex.helpers.intentaccessor.RefreshableService;
import com.evrinex.helpers.intentaccessor.ServiceResult;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.alarm.AlarmScheduler;
import com.evrinex.sdk.controller.notification.NotificationHelper;
import com.evrinex.sdk.controller.network.A360NetworkClient;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.ModelType;
import com.evrinex.sdk.model.entities.FileEntity.RequestTranslationResult;
import com.evrinex.sdk.model.entities.FileEntity.RequestTranslationType;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.evrinex.sdk.model.launch.FileLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;
import com.evrinex.sdk.model.launch.FileLaunchData.FileLaunchSource;
import com.evrinex.sdk.model.responses.FileInfoResponse;
import com.evrinex.sdk.model.responses.TranslationResultInterface;

import java.util.ArrayList;

public class FileTranslationUpdatesService extends RefreshableService {

    private static final String LOCAL_TAG = "FileTranslationUpdatesService";
    /**
     * Gates the diagnostic blocks below; while false they are skipped.
     */
    private static boolean verboseLogging = false;
    /**
     * Prefix for the intent extra keys, so they cannot collide with extras from other packages.
     */
    private static final String packageName = FileTranslationUpdatesService.class.getPackage().getName();

    public static long minCheckDelay = 20 * 1000;
    /**
     * Shortest delay from now that updateNextCheckTime will accept for the next run.
     */
    public static long minNextCheckGap = 10 * 1000;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It is the default horizon for
     * nextCheckTime, so with no due file the next run is pushed a day out.
     */
    public static long maxTranslationAge = 24 * 60 * 60 * 1000;

    /**
     * Reset at the start of every requestState run and only lowered afterwards, by
     * updateNextCheckTime, as files ask for earlier checks.
     */
    long nextCheckTime = System.currentTimeMillis() + maxTranslationAge;

    public FileTranslationUpdatesService() {
        super("FileTranslationUpdatesService");
    }

    /**
     * Returns null because fetchContent below does all the work without a ContentSource.
     */
    @Override
    protected final ContentSource getContentSource(String source) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The same id serves as the notification id, the PendingIntent request code and the id to
     * cancel; callers cast it to int.
     */
    private static long getNotificationId(FileEntity fileEntity) {
        // 0 when the file has no notification id, which suppresses status notifications
        return fileEntity == null || fileEntity.translationNotificationId == null ? 0 : fileEntity.translationNotificationId;
    }

    /**
     * Uploaded files are polled on a fixed 30 second step. Every other type takes the span from
     * the request start to the stored next check, raises it to at least info.minDelay and
     * multiplies it by info.factor. Example: start 0, stored next check 40,000, minDelay 20,000
     * and factor 1.5 give delta 40,000 and a result of now + 60,000. If the stored next check is
     * then moved to that value, the next span is larger still, so the interval keeps growing.
     */
    private static long computeNextCheckTime(FileEntity file, long now, UploadCallbackInfo info) {
        long nextTime;

        if (file.requestTranslationType == RequestTranslationType.UploadedFile.code)
        {
            nextTime = 30 * 1000 + now;
        } else
        {
            final long timeSinceLastCheck = file.requestTranslationUpdateStatusNextCheck -  file.requestTranslationUpdateStatusStartTime;
            // A first check, where next check and start time are equal, has a span of 0, so it
            // falls back to minDelay.
            long delta = timeSinceLastCheck < info.minDelay ? info.minDelay : timeSinceLastCheck;
            if (verboseLogging)
            {
                StringBuilder str =
                new StringBuilder();
                str.append("Next check in : "); str.append(delta * info.factor);
                str.append(" when factor ");
                str.append((long) info.factor);
            }
            // The cast to long drops any fractional milliseconds produced by a non-integer factor.
            nextTime = (long)(delta * info.factor) + now;
        }

        return nextTime;
    }

    /**
     * Builds the tap action for a success notification, opening the named activity with a
     * FileLaunchData for the file and the signed-in user. The notification id is the request code,
     * so each file keeps its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
     * earlier one with the same id. A class that cannot be found, a bad argument, or a null along
     * the chain (session account info, or an unknown request type code) returns null instead of
     * throwing.
     */
    private static PendingIntent createLaunchIntent(Context context, FileEntity file, UserSession userSession, String activityToStartClassName)
    {
        PendingIntent pendingIntent;

        try
        {
            Class<?> clsActivityToLaunch = Class.forName(activityToStartClassName);

            // findByCode(...).reason is read directly, so a request type code with no match ends
            // in the NullPointerException branch.
            FileLaunchData launchIntentInfo = new FileLaunchData(file, userSession.getAccountInfo().userInfo.id, FileLaunchSource.Intent, RequestTranslationType.findByCode(file.requestTranslationType).reason);

            if (verboseLogging)
            {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("File id for notification : "); strBuilder.append(file.id);
            }

            Intent launchIntent = new Intent(context, clsActivityToLaunch);
            launchIntent.putExtra(LaunchData.INTENT_EXTRA_LAUNCH_DATA, launchIntentInfo);

            // SINGLE_TOP with CLEAR_TOP reuses an instance of the activity already in the task and
            // drops the activities above it, instead of stacking a second copy.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the activity's declared parents, so Back from the launched screen goes to its
            // parent rather than out of the app.
            stackBuilder.addParentStack(clsActivityToLaunch);
            stackBuilder.addNextIntent(launchIntent);
            pendingIntent = stackBuilder.getPendingIntent((int) getNotificationId(file), PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException | IllegalArgumentException | NullPointerException e)
        {
            e.printStackTrace();
            pendingIntent = null;
        }

        return pendingIntent;
    }

    /**
     * Both keys are the package name with a suffix appended directly. createCheckIntent writes
     * them and fetchContent reads them back.
     */
    private static final String checkMetaDataExtra = packageName + "INTENT_EXTRA_CHECK_META_DATA";
    private static final String activityToOpenFileExtra = packageName + "ACTIVITY_TO_OPEN_FILE";
    /**
     * Builds the requestState intent addressed to this service. fetchContent rebuilds it with the
     * same action and extras, both to cancel the alarm and to re-arm it, so the values passed in
     * here must match on both sides.
     */
    private static Intent createCheckIntent(Context context, UploadCallbackInfo info, String activityName)
    {
        // getAction comes from the base class and builds the action for this service class.
        Intent i = new Intent(getAction(context, SdkActions.Action_FileTranslationUpdatesService_requestState, FileTranslationUpdatesService.class));

        i.putExtra(checkMetaDataExtra, info);
        i.putExtra(activityToOpenFileExtra, activityName);

        return i;
    }

    /**
     * Folds one file's wanted check time t into nextCheckTime. A time closer than minNextCheckGap,
     * including a time already past, becomes now + minNextCheckGap. Otherwise the earlier of t and
     * the current value is kept. Example: t = now + 3,000 sets now + 10,000. t = now + 45,000
     * against the default now + 86,400,000 sets now + 45,000. Every value this method stores is at
     * least now + minNextCheckGap, so the first branch never raises an earlier value.
     */
    private void updateNextCheckTime(long t, long now)
    {
        if (t - now < minNextCheckGap)
        {
            this.nextCheckTime = now + minNextCheckGap;
        } else if (t  < this.nextCheckTime)
        {
            if (verboseLogging)
            {
                StringBuilder str =
                    new StringBuilder();
                str.append("min next check in ");str.append((t - now) / 1000);str.append(" seconds");
            }
            this.nextCheckTime = t;
        }
    }

    /**
     * Public entry point for starting checks. It arms a one-shot run after info.minDelay and an
     * hourly repeating alarm on the same intent, so polling goes on even if the one-shot run is
     * lost.
     */
    public static void scheduleTranslationCheck(Context context, String activityToStartClassName, UploadCallbackInfo info)
    {
        Intent i = createCheckIntent(context, info, activityToStartClassName);
        AlarmScheduler.runDelayed(context, i, info.minDelay);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        AlarmScheduler.scheduleRepeatingAlarm(context, mgr, i, AlarmManager.INTERVAL_HOUR);
    }

    /**
     * Finishes one file. A status notification is posted only for Requested or UploadedFile files
     * with a non-zero notification id: Finished gets a success notification that opens the file,
     * Failed gets a failure notification with no tap action, and any other status is only logged.
     * For every file the stored result is then set to Completed and the pull-translation analytics
     * are sent with error code 0. The abort path passes the stored status as both first and final
     * status, so a file still in progress there reaches the unhandled-status log.
     */
    private void notifyTranslationFinished(FileEntity file, Context context, String activityToStartClassName, UserSession userSession, TranslationStatus firstTranslationStatus, TranslationStatus translationStatus)
    {
        Log.wtf(LOCAL_TAG, "getNotificationId(file) = " + getNotificationId(file));

        if ((file.requestTranslationType == RequestTranslationType.Requested.code ||
                file.requestTranslationType == RequestTranslationType.UploadedFile.code)
                && getNotificationId(file) != 0)
        {
            if (translationStatus.equals(TranslationStatus.Finished))
            {
                // postNotification creates the builder, and updateNotification then fills in the
                // title, description, tap intent and the final true flag under the same int id.
                NotificationCompat.Builder builder = NotificationHelper.postNotification(context, getNotificationId(file), context.getString
                        (SdkActions.translation_status_file_notification_translation_success, file.name));
                Log.wtf(LOCAL_TAG, "Created SUCCESS notification with : " + file.requestTranslationUpdateStatusStartTime + " - " + context.getString
                        (SdkActions.translation_status_file_notification_translation_success, file.name));

                PendingIntent pendingIntent = createLaunchIntent(context, file, userSession, activityToStartClassName);
                NotificationHelper.updateNotification(context, builder, (int) getNotificationId(file),
                        context.getString(SdkActions.translation_status_file_notification_translation_success, file.name),
                        SdkActions.translation_file_notification_translation_ready_description,
                        pendingIntent, true);
            }
            else if (translationStatus.equals(TranslationStatus.Failed))
            {
                NotificationCompat.Builder builder = NotificationHelper.postNotification(context, getNotificationId(file), context.getString
                        (SdkActions.translation_status_file_notification_translation_failure, file.name));
                Log.wtf(LOCAL_TAG, "Created FAIL notification with : " + file.requestTranslationUpdateStatusStartTime + " - " + context.getString
                        (SdkActions.translation_status_file_notification_translation_failure));

                // A description of 0 and a null intent leave the failure notification without a
                // second line or a tap action.
                NotificationHelper.updateNotification(context, builder, (int) getNotificationId(file),
                        context.getString(SdkActions.translation_status_file_notification_translation_failure, file.name),
                        0, null, true);
            }
            else
            {
                Log.wtf(LOCAL_TAG, "Unhandled translation status " + translationStatus);
            }
        }

        // Writing Completed takes the file out of the fetchContent query, which only selects
        // results None and InProgress.
        FileEntity.setTranslationNotificationResult(this.getContentResolver(), file.id, file, RequestTranslationResult.Completed, false);
        trackTranslationAnalytics(file, firstTranslationStatus, translationStatus, 0);

        // The notification-sent event is logged for every type except UploadedFile, including
        // Automatic files for which no notification was posted above.
        if (file.requestTranslationType != RequestTranslationType.UploadedFile.code)
        {
            android.support.v4.util.ArrayMap<String, String> notificationSentEvent = new android.support.v4.util.ArrayMap<>();
            notificationSentEvent.put(this.getString(SdkActions.analytics_key_type), this.getString(SdkActions.analytics_value_notification_type_translation_completed));
            Analytics.logEvent(this, TrackingMode.MODE_ONE, this.getString(SdkActions.analytics_event_name_notification_sent), notificationSentEvent);
        }
    }


    /**
     * Sends one analytics event describing a translation outcome, with timing, request source,
     * initial and final status, error code, file extension, MIME subtype, translator, size and
     * storage source. A dimension whose value is missing gets a "not available" value instead,
     * except the action, which can be null.
     */
    private void trackTranslationAnalytics(FileEntity file, TranslationStatus firstTranslationStatus, TranslationStatus finalTranslationStatus,
                                           int errorCode)
    {
        long created = file.created_ms;
        long requestTime = file.requestTranslationUpdateStatusStartTime;
        RequestTranslationType requestTranslationType = RequestTranslationType.findByCode(file.requestTranslationType);
        String fileName = file.name;
        String extension = "";

        // The extension is taken only when the last dot comes at or after the last slash. Without
        // a dot both indexes are -1, the test passes and dot <= 0 yields an empty extension.
        // Examples: "model.dwg" gives "dwg", ".hidden" gives "", and "dir.v2/part" fails the test
        // and gives "".
        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf('.') >= fileName.lastIndexOf('/'))
        {
            int dot = fileName.lastIndexOf('.');
            extension = dot <= 0 ? "" : fileName.substring(dot + 1);
        }

        String mime = file.getMimeType();

        // Keeps only the subtype after the last slash, e.g. "application/pdf" becomes "pdf". A
        // value without a slash is kept whole.
        int separator = mime.lastIndexOf('/');
        mime = separator < 0 ? mime : mime.substring(separator + 1);

        int size = file.sizeInBytes;
        ModelType modelType = file.modelType;
        EntitySource source = file.entitySource;
        int reason = file.requestTranslationType;

        android.support.v4.util.ArrayMap<String, String> dimensions = new android.support.v4.util.ArrayMap<>();

        // A zero start time means the request time was never recorded, so both time dimensions are
        // left out. Seconds are whole elapsed seconds since the request, truncated.
        if (requestTime != 0)
        {
            final int seconds = (int)((System.currentTimeMillis() - requestTime) / 1000);
            final String duration = DurationBucket.longDurationBucket(seconds);
            dimensions.put(getString(SdkActions.analytics_key_time), duration);
            // exact timing dimension
            dimensions.put(getString(SdkActions.analytics_key_time_actual), String.valueOf(seconds));
        }
        // Same bucketed and exact pair, measured from the file's creation time instead of the
        // request start.
        if (created != 0)
        {
            final int translationTime = (int)((System.currentTimeMillis() - created) / 1000);
            final String translationDuration = DurationBucket.longDurationBucket(translationTime);
            dimensions.put(getString(SdkActions.analytics_key_translation_time), translationDuration);
            // exact timing dimension
            dimensions.put(getString(SdkActions.analytics_key_translation_time_actual), String.valueOf(translationTime));
        }

        // The action comes from getTranslationAction and is null for request type codes it does
        // not map.
        dimensions.put(getString(SdkActions.analytics_key_action), getTranslationAction(reason));
        if (firstTranslationStatus != null)
        {
            dimensions.put(getString(SdkActions.analytics_key_initial_status), firstTranslationStatus.name());
        }
        else
        {
            dimensions.put(getString(SdkActions.analytics_key_initial_status), getString(SdkActions.analytics_value_na));
        }

        boolean isRequested = requestTranslationType == RequestTranslationType.Requested;
        dimensions.put(getString(SdkActions.analytics_key_request_notify), isRequested ? getString(SdkActions.analytics_value_yes) : getString(SdkActions.analytics_value_no));

        dimensions.put(getString(SdkActions.analytics_key_final_translation_status), finalTranslationStatus.name());
        // Zero means no server error, so the key is only added for real codes;
        // notifyTranslationFinished always passes 0.
        if (errorCode != 0)
        {
            dimensions.put(getString(SdkActions.analytics_key_error_code), String.valueOf(errorCode));
        }

        if (!TextUtils.isEmpty(extension))
        {
            dimensions.put(getString(SdkActions.analytics_key_extension), extension.toUpperCase());
        }
        else
        {
            dimensions.put(getString(SdkActions.analytics_key_extension), getString(SdkActions.analytics_value_extension_na));
        }

        if (!TextUtils.isEmpty(mime))
        {
            dimensions.put(getString(SdkActions.analytics_mime_type), mime.toUpperCase());
        }
        else
        {
            dimensions.put(getString(SdkActions.analytics_mime_type), getString(SdkActions.analytics_value_extension_na));
        }

        // Only LMV and FYSC map to a translator value. A non-null model type of any other kind
        // adds no translator dimension at all.
        if (modelType != null)
        {
            if (modelType == ModelType.LMV)
            {
                dimensions.put(getString(SdkActions.analytics_key_translator), getString(SdkActions.analytics_value_viewer_lmv));
            }
            else if (modelType == ModelType.FYSC)
            {
                dimensions.put(getString(SdkActions.analytics_key_translator), getString(SdkActions.analytics_value_viewer_firefly));
            }
        }
        else
        {
            dimensions.put(getString(SdkActions.analytics_key_translator), getString(SdkActions.analytics_value_na));
        }

        // Size buckets use binary megabytes: 0 is empty, under 1 MiB (1,048,576 bytes) small,
        // under 10 MiB medium, under 100 MiB big, anything else huge. Example: 5,000,000 bytes is
        // at least 1,048,576 and below 10,485,760, so it is medium.
        String sizeStr = size == 0 ? getString(SdkActions.analytics_value_size_empty) : size < 1 << 20 ? getString(SdkActions.analytics_value_size_small) : size < 10 << 20 ?
                getString(SdkActions.analytics_value_size_medium) : size < 100 << 20 ? getString(SdkActions.analytics_value_size_big) : getString(SdkActions.analytics_value_size_huge);
        dimensions.put(getString(SdkActions.analytics_key_size), sizeStr);

        // exact size
        dimensions.put(getString(SdkActions.analytics_key_size_actual), String.valueOf(size));

        String searchSourceStr = "";

        if (source == null)
        {
            searchSourceStr = getString(SdkActions.analytics_value_search_source_unknown);
        } else
        {
            // Qontext and any source not listed report the same value; only Nitrogen, Fusion and
            // Buzzsaw get their own.
            switch(source)
            {
                case Qontext:
                    searchSourceStr = getString(SdkActions.analytics_value_search_source_a360);
                    break;
                case Nitrogen:
                    searchSourceStr = getString(SdkActions.analytics_value_search_source_a360_drive);
                    break;
                case Fusion:
                    searchSourceStr = getString(SdkActions.analytics_value_search_source_fusion);
                    break;
                case Buzzsaw:
                    searchSourceStr = getString(SdkActions.analytics_value_search_source_buzzsaw);
                    break;
                default:
                    searchSourceStr = getString(SdkActions.analytics_value_search_source_a360);
                    break;
            }
        }

        dimensions.put(getString(SdkActions.analytics_key_source), searchSourceStr);

        Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(SdkActions.analytics_event_name_time_pull_translation), dimensions);
    }

    /**
     * Handles only the requestState action; any other action returns success without doing
     * anything. The extras must carry the UploadCallbackInfo written by createCheckIntent, because
     * its delays and factor drive both the abort test and the backoff.
     */
    @Override
    protected final ServiceResult fetchContent(String action, Bundle extras) {
        if (actionEqual(SdkActions.Action_FileTranslationUpdatesService_requestState, action))
        {
            String activityToStartClassName = extras.getString(activityToOpenFileExtra);
            UploadCallbackInfo info = (UploadCallbackInfo)extras.getSerializable(checkMetaDataExtra);

            // Becomes true when any file still needs a later check; it decides at the end whether
            // the alarm is re-armed or cancelled.
            boolean hadTranslationInProgress = false;
            ContentResolver contentResolver = this.getContentResolver();
            UserSession userSession = UserSession.getInstance();
            A360NetworkClient client = userSession.accountController;
            long now = System.currentTimeMillis();
            // Starts from the one-day horizon so that only files seen in this run can pull the
            // next check earlier.
            nextCheckTime = now + maxTranslationAge;


            // Selects files that asked for tracking (requested, automatic or uploaded), whose
            // result is still None or InProgress, and whose status is not yet final. The eight
            // whereArgs fill the placeholders in this exact order.
            final String where = "request_translation_update in (?,?,?) AND request_translation_update_result in (?,?) AND translation_status in (?,?, ?) ";

            String [] whereArgs = new String[]{
                    String.valueOf(RequestTranslationType.Requested.code),
                    String.valueOf(RequestTranslationType.Automatic.code),
                    String.valueOf(RequestTranslationType.UploadedFile.code),
                    String.valueOf(RequestTranslationResult.None.code),
                    String.valueOf(RequestTranslationResult.InProgress.code),
                    String.valueOf(TranslationStatus.InProgress.code),
                    String.valueOf(TranslationStatus.NoTranslation.code),
                    String.valueOf(TranslationStatus.Unknown.code)
            };

            Cursor c = contentResolver.query(FileEntity.CONTENT_URI, null, where, whereArgs, null);
            // Only a cursor with at least one row is read. A null or empty cursor skips straight
            // to the alarm decision, which then cancels the alarm.
            if (c != null && c.moveToNext())
            {
                ArrayList<FileEntity> fileEntities = BaseApiEntitiesList.fillFromCursor(FileEntity.class, c);

                for (FileEntity f : fileEntities)
                {
                    StringBuilder str =
                        new StringBuilder();
                    str.append("Check translate file : ");str.append(f.name);
                }

                for (FileEntity file : fileEntities)
                {
                    TranslationResultInterface translationResult = null;
                    boolean requiresTranslationCheck = true;
                    // A positive delta means this file's check is not due yet; zero or negative
                    // means it is due now.
                    long delta = file.requestTranslationUpdateStatusNextCheck - now;
                    TranslationStatus firstTranslationStatus = file.translatedStatus;

                    if (verboseLogging)
                    {
                        StringBuilder str =
                            new StringBuilder();
                        str.append(file.name);str.append(" - time until next check "); str.append(delta / 1000);
                    }

                    // next check too far ahead: stop waiting for this file
                    if (delta > info.maxDelay)
                    {
                        if (verboseLogging)
                        {
                            Log.wtf(LOCAL_TAG, "delta bigger than DAY - so failure and remove!");
                        }

                        // The Aborted result is written first, and notifyTranslationFinished then
                        // writes Completed for the same file.
                        requiresTranslationCheck = false;
                        FileEntity.setTranslationNotificationResult(contentResolver, file.id, file, RequestTranslationResult.Aborted, false);
                        notifyTranslationFinished(file, this, activityToStartClassName, userSession, firstTranslationStatus, firstTranslationStatus);

                        continue;
                    }

                    // The network call is skipped for a file that is not due. It still counts as
                    // in progress, and its stored time plus one second is folded into the next run
                    // time.
                    if (delta > 0)
                    {
                        requiresTranslationCheck = false;
                        hadTranslationInProgress = true;
                        updateNextCheckTime(file.requestTranslationUpdateStatusNextCheck + 1000, now);
                    }

                    if (requiresTranslationCheck)
                    {
                        // Without a manifest action on the stored file, fresh file info is fetched
                        // to obtain one. If that response fails or still has no manifest action,
                        // the info response itself becomes the result, and its status availability
                        // decides the branch below.
                        if (file.getAction(NovaActionsEnum.manifest) == null)
                        {
                            FileEntity resultFile = null;

                            FileInfoResponse fileInfoResponse = client.getFileInfo(file, null);
                            if (fileInfoResponse != null && fileInfoResponse.isSuccess() && fileInfoResponse.getFileInfo() != null && fileInfoResponse.getFileInfo().getAction(NovaActionsEnum.manifest) != null)
                            {
                                resultFile = fileInfoResponse.getFileInfo();
                                translationResult = client.getManifest(resultFile, ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), file.externalSite));
                            } else
                            {
                                translationResult = fileInfoResponse;
                            }
                        } else
                        {
                            translationResult = client.getManifest(file, ExternalStorageHelper.getExternalStorageAuthToken(getContentResolver(), file.externalSite));
                        }

                        // No usable status while online is treated as an API failure: the
                        // notification is cancelled and FailedAPI is reported with the server's
                        // error code, if any. The row is not updated here, and the file does not
                        // set hadTranslationInProgress.
                        if (translationResult == null || !translationResult.isTranslationStatusAvailable())
                        {
                            if (HttpRequests.isNetworkConnected(this))
                            {
                                if (verboseLogging)
                                {
                                    StringBuilder str =
                                        new StringBuilder();
                                    str.append(file.name);str.append(" had response errors, cancel future attempts");
                                    Log.wtf(LOCAL_TAG, str.toString());
                                }

                                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel((int) getNotificationId(file));

                                int error = 0;

                                if (translationResult != null && translationResult.getResponse() != null && translationResult.getResponse().error != null)
                                {
                                    error = translationResult.getResponse().error.code;
                                }

                                trackTranslationAnalytics(file, firstTranslationStatus, TranslationStatus.FailedAPI, error);
                            } else
                            {
                                if (verboseLogging)
                                {
                                    StringBuilder str =
                                        new StringBuilder();
                                    str.append(file.name);str.append(" - no connection - try again later");
                                }
                                hadTranslationInProgress = true;
                                file.setNextTranslationCheckTime(contentResolver, computeNextCheckTime(file, now, info));
                                updateNextCheckTime(file.requestTranslationUpdateStatusNextCheck + 1000, now);
                            }

                        } else
                        {
                            TranslationStatus translationStatus = translationResult.getTranslationStatus();

                            // Finished and Failed complete the file, and InProgress reschedules
                            // it. Any other status leaves the row untouched and does not keep the
                            // alarm alive.
                            switch (translationStatus)
                            {
                                case Finished:
                                case Failed:
                                    long requested = file.requestTranslationUpdateStatusStartTime;
                                    long deltaSeconds = (now - requested) / 1000;

                                    if (verboseLogging)
                                    {
                                        StringBuilder str =
                                            new StringBuilder();
                                        str.append("Translation finished for : "); str.append(file.name);
                                        str.append(" took : ");
                                        str.append(deltaSeconds);
                                        str.append(" - remove");
                                    }
                                    notifyTranslationFinished(file, this, activityToStartClassName, userSession, firstTranslationStatus, translationStatus);
                                    break;

                                case InProgress:
                                    hadTranslationInProgress = true;
                                    // The backoff is stored first, so the next-run update reads
                                    // the new time from the file.
                                    file.setNextTranslationCheckTime(contentResolver, computeNextCheckTime(file, now, info));
                                    updateNextCheckTime(file.requestTranslationUpdateStatusNextCheck + 1000, now);

                                    if (verboseLogging)
                                    {
                                        StringBuilder str =
                                            new StringBuilder();
                                        str.append("Translation in progress for : ");str.append(file.name);str.append(" - remain");
                                    }
                            }
                        }
                    }
                }
            }
            // Closed after the loop, because the entities were already copied out of the cursor.
            if (c != null)
            {
                c.close();
            }

            // check if we need to cancel the alarm for the service
            if (!hadTranslationInProgress)
            {
                // Cancelling takes an intent rebuilt with the same action and extras that were
                // used to schedule it.
                AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
                AlarmScheduler.cancelAlarm(this, mgr, createCheckIntent(this, info, activityToStartClassName));
            } else
            {
                if (verboseLogging)
                {
                    StringBuilder str =
                        new StringBuilder();
                    str.append("Translation in progress, alarm needed set to "); str.append((nextCheckTime - now + 1000) / 1000);
                }
                // A single delayed run at the earliest wanted time plus one second. Example:
                // nextCheckTime = now + 10,000 gives a delay of 11,000 ms.
                AlarmScheduler.runDelayed(this, createCheckIntent(this, info, activityToStartClassName), nextCheckTime - now + 1000);
            }
        }
        // Success is reported whether or not any file was checked or any call failed.
        return ServiceResult.success();
    }

    /**
     * Maps a request type code to its analytics source: UploadedFile gives the upload value,
     * Requested and Automatic give the open value, and a code that matches no type gives null.
     */
    private String getTranslationAction(int reason)
    {
        String action = null;
        RequestTranslationType requestTranslationType = RequestTranslationType.findByCode(reason);

        if (requestTranslationType != null)
        {
            switch(requestTranslationType)
            {

                case UploadedFile:
                    action = getString(SdkActions.analytics_value_request_source_upload);
                    break;

                case Requested:
                case Automatic:
                    action = getString(SdkActions.analytics_value_request_source_open);
            }
        }
        return action;
    }
}
