/*
 * Receives the result of the upload service and turns it into analytics. A success logs two events
 * and then the upload timing. The first event is a generic create-content event with file type and
 * external source. The second is an upload event built from the CreateContentSource, the folder's
 * target and folder type, and the file extension. A failure that carries a result only records the
 * timing, with failure status. Both paths share trackUpload, which reads the measured duration
 * from the service's result bundle.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.ServiceCallbackWithResult;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FolderEntity;

import java.util.Map;

final class UploadCallback implements ServiceCallbackWithResult {
    final Context context;
    final CreateContentSource source;
    final FolderEntity folder;
    final String filePath;
    final long startTime;
    final String fileName;

    UploadCallback(Context context, CreateContentSource source, FolderEntity folder, String filePath, long startTime, String fileName)
    {
        this.context = context;
        this.source = source;
        this.folder = folder;
        this.filePath = filePath;
        this.startTime = startTime;
        this.fileName = fileName;
    }

    /**
     * The duration defaults to 0 when the bundle is null or lacks the upload-time extra. The start
     * time captured when the callback was built is passed along with it.
     */
    private void trackUpload(int statusRes, Bundle data, int resultCode)
    {
        long totalTime = 0;
        if (data != null && data.containsKey(UploadFileService.UPLOAD_TIME_EXTRA)) {
            totalTime = data.getLong(UploadFileService.UPLOAD_TIME_EXTRA);
        }

        // The extension here comes from fileName, while the upload event in onServiceSuccess takes
        // it from filePath, so the two can differ when the name and the path end differently.
        AnalyticsHelper.trackUploadTime(context,
                startTime,
                totalTime,
                AnalyticsValues.getAnalyticsTarget(folder),
                AnalyticsValues.getAnalyticsFolderType(folder),
                statusRes,
                FileTypeHelper.getFileExtension(fileName, null).toUpperCase(),
                resultCode);
    }

    @Override
    public void onServiceFailureWithResult(int resultCode, String msg, Bundle data) {
        // Passes the service's result code through, whereas success always reports 0.
        trackUpload(R.string.analytics_value_status_failure, data, resultCode);
    }

    @Override
    public void onServiceFailure(int errorCode, String msg) {

    }

    @Override
    public void onServiceSuccess(Bundle data) {
        // This first event hard-codes the file type and the external source, whatever the
        // CreateContentSource is.
        Map<String, String> analyticsEventValues = new ArrayMap<>();
        analyticsEventValues.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_type_file));
        analyticsEventValues.put(context.getString(R.string.analytics_key_source), context.getString(R.string.analytics_value_source_external));
        Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_create_content), analyticsEventValues);

        Map<String, String> uploadAnalyticsEventValues = new ArrayMap<>();
        uploadAnalyticsEventValues.put(context.getString(R.string.analytics_key_source), context.getString(source.analyticsSourceRes));
        uploadAnalyticsEventValues.put(context.getString(R.string.analytics_key_other_app), context.getString(source.analyticsOtherAppRes));
        uploadAnalyticsEventValues.put(context.getString(R.string.analytics_key_target), context.getString(AnalyticsValues.getAnalyticsTarget(folder)));
        uploadAnalyticsEventValues.put(context.getString(R.string.analytics_key_folder), context.getString(AnalyticsValues.getAnalyticsFolderType(folder)));

        // The not-applicable resource is the fallback when the path has no extension. For example,
        // "/sdcard/report.pdf" gives "PDF", while a path with no dot gives the fallback value, as
        // long as the helper returns an empty string in that case.
        String fileExtension = context.getString(R.string.analytics_value_extension_na);
        if (!TextUtils.isEmpty(FileTypeHelper.getFileExtension(filePath, null).toUpperCase())) {
            fileExtension = FileTypeHelper.getFileExtension(filePath, null).toUpperCase().toUpperCase();
        }
        uploadAnalyticsEventValues.put(context.getString(R.string.analytics_key_extension), fileExtension);
        Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_create_upload), uploadAnalyticsEventValues);

        // Timing is tracked after both events have been logged, with a success status and result
        // code 0.
        trackUpload(R.string.analytics_value_status_success, data, 0);
    }
}
