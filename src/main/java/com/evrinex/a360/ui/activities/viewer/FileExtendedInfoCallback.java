/*
 * Handles the reply to a request for a file's extended information for a FileOpenHelper, whose
 * fields it reads and overwrites directly. On success it replaces the helper's file with the one
 * in the results bundle. Then, by translation status, it reports an unsupported type, asks for
 * on-demand translation or reports it missing, or starts the download and the content loader. On
 * failure it picks a message by network state and error code, then logs analytics. The helper's
 * file must already be set when the bundle holds no file, since the status check reads it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.ContentDeleter;
import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.SearchSourceLabels;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

/**
* fetch the file extended information and proceed with downloading the file
*/
final class FileExtendedInfoCallback implements ServiceCallback {

    /**
     * Sheet and view mode handed on to helper.downloadFile and used again in the failure
     * analytics.
     */
    final SheetEntity entity;
    final boolean openInPlace;
    /**
     * Shared with the caller: this callback writes helper.file and helper.novaActions, so the
     * helper sees the refreshed entity afterwards.
     */
    final FileOpenHelper helper;

    FileExtendedInfoCallback(FileOpenHelper helper, SheetEntity entity, boolean openInPlace) {
        this.helper = helper;
        this.entity = entity;
        this.openInPlace = openInPlace;
    }
    @Override
    public void onServiceSuccess(Bundle results) {

        // A file in the results replaces the helper's current one; without it the file already
        // held is checked unchanged.
        if (results.containsKey(StorageService.EXTRA_FILE_ENTITY)) {
            helper.file = (FileEntity) results.getSerializable(StorageService.EXTRA_FILE_ENTITY);
            helper.file.OnInitiatingFromCursor();
        }

        // A null status is treated as an unsupported type, so neither a download nor a translation
        // request is made.
        if (helper.file.translatedStatus == null) {
            helper.activity.showErrorMessage(R.string.file_error_type_not_supported);
        } else if (helper.file.translatedStatus == FileEntity.TranslationStatus.NoTranslation) {
            // On-demand translation needs both the configuration flag (false when absent) and a
            // trigger action on the file; otherwise the missing translation is reported with
            // TranslationUndefined's code.
            if (helper.app.getConfiguration().getBoolean(R.string.enable_on_demand_translation, false) &&
                    helper.file != null && helper.file.getTriggerTranslationAction() != null) {
                Intent translateIntent = DownloadFileService.createTranslationIntent(helper.context, helper.file);

                IntentAccessor.send(helper.context, translateIntent, null);
                helper.activity.showInfoMessage(R.string.file_error_translation_by_demand);

                // Analytics properties: the extension, the MIME type only when it is non-empty,
                // and the file source label.
                final ArrayMap<String, String> properties = new ArrayMap<>();

                final String extensionNA = helper.context.getString(R.string.analytics_value_extension_na);
                // An empty or null name logs the not-available label; otherwise the derived
                // extension is upper-cased, so dwg is logged as DWG.
                final String fileExtension = (helper.file != null && !TextUtils.isEmpty(helper.file.name)) ?
                        FileTypeHelper.getFileExtension(helper.file.name, helper.file.getMimeType()).toUpperCase() : extensionNA;

                properties.put(helper.context.getString(R.string.analytics_key_extension), fileExtension);
                if (helper.file != null && !TextUtils.isEmpty(helper.file.getMimeType())) {
                    properties.put(helper.context.getString(R.string.analytics_key_mime_type), helper.file.getMimeType());
                }
                if (helper.file != null) {
                    String fileSource = SearchSourceLabels.getSearchSourceLabel(helper.context, helper.file != null ? helper.file.entitySource : null);
                    properties.put(helper.context.getString(R.string.analytics_key_file_source), fileSource);
                }
                Analytics.logEvent(helper.context, TrackingMode.MODE_ONE, helper.context.getString(R.string.analytics_event_name_debug_triggered_LMV_translation), properties);
            } else {
                helper.activity.showErrorAndReport(R.string.file_error_translation_missing,
                        ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.CheckTranslation,
                        ErrorReportParams.ErrorCodeSource.Nova, ErrorEnum.TranslationUndefined.getErrorCode());
            }
        } else {
            // Any non-null status other than NoTranslation reaches here; this must follow the
            // refresh above, because downloadFile reads helper.file.
            helper.downloadFile(entity, openInPlace );
            // The loader with id 0 is started only on this branch, never after the error branches.
            helper.activity.getContentLoader().load(0, helper.activity);
        }
        // Runs after every branch, including the error ones, so the parsed actions match the file
        // now held.
        helper.novaActions = new NovaActions(helper.file.actionsJson);

        // Runs whichever branch was taken above, keyed by the file's id.
        if(helper.file.isNitrogen()) {
            ContentDeleter.deleteContent(helper.context, helper.file.id);
        }
    }

    @Override
    public void onServiceFailure(int errorCode, String errorMessage) {
        // Without a connection only the no-internet message is shown; no error report and no
        // analytics are sent.
        if (!HttpRequests.isNetworkConnected(helper.context)) {
            helper.activity.showErrorMessage(R.string.open_file_failed_no_internet);
        }
        else {
            // Example: a code equal to FileNotFound's gives the not-available message, any other
            // code the unknown-error message; both are reported under GetExtendedInfo.
            if (errorCode == ErrorEnum.FileNotFound.getErrorCode()) {
                helper.activity.showErrorAndReport(R.string.fetching_file_is_not_available,
                        ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.GetExtendedInfo,
                        ErrorReportParams.ErrorCodeSource.Nova, errorCode);
            }
            else {
                helper.activity.showErrorAndReport(R.string.file_error_unknown,
                        ErrorReportParams.Action.OpenFile,ErrorReportParams.Category.GetExtendedInfo,
                        ErrorReportParams.ErrorCodeSource.Nova, errorCode);
            }

            AnalyticsHelper.trackFileEvent(helper.context, R.string.analytics_value_status_failure, helper.file, entity);

            // Same split for analytics: FileNotFound's code maps to the not-found description,
            // every other code to unknown.
            int descriptionValue = (errorCode == ErrorEnum.FileNotFound.getErrorCode()) ?
                    R.string.analytics_value_description_nova_file_not_found :
                    R.string.analytics_value_description_unknown;
            // Logged at the extended-info step with the raw error code and message and the view
            // mode.
            AnalyticsHelper.trackFileOpenFailure(helper.context, helper.file, entity,
                    0, R.string.analytics_value_category_nova,
                    R.string.analytics_value_step_extended_info, descriptionValue,
                    errorCode, 0,
                    errorMessage, 0, openInPlace);
        }
    }
}
