/*
 * Drives the opening of a file in ViewerActivity. It holds the activity, context, file, optional
 * public-link response and parsed NovaActions, which FileExtendedInfoCallback also reads and
 * replaces. downloadFile sets a manifest expiration for the file's storage source and hands the
 * file to UiDownloadHelper.openOrDownload with a listener. Each listener callback turns one
 * download or translation outcome into a message, an error report, analytics, or model-message
 * handling. With a public link present, downloadFile requests nothing; the file must be non-null
 * before it is called, since its first step reads it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.model.ErrorReportParams;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.SearchSourceLabels;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadListener;
import com.evrinex.sdk.controller.service.content.DownloadFile.UiDownloadHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.evrinex.sdk.model.entities.ModelMessageList;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This is a helper class for ViewerActivity. It is responsible for the file download and opening support of viewer
 * activity.  Intended for internal ViewerActivity use.
 */
public class FileOpenHelper {

	/**
	 * Canonical class name, usable as a log tag.
	 */
	static final String TAG = FileOpenHelper.class.getCanonicalName();

    /**
     * a viewer activity instance
     */
	ViewerActivity activity;

    /**
     * a context instance
     */
	Context context;

    /**
     * a file to open
     */
	FileEntity file;

    /**
     * a public link to the file to open
     */
	OpenPublicLinkResponse publicLinkResponse;

    /**
     * file nova actions
     */
	NovaActions novaActions;
    /**
     * Application instance taken from the activity in the constructor; supplies configuration, the
     * account session and the message settings used below.
     */
    A360Application app;

    /**
     * Single constructor
     *
     * @param activity a viewer activity
     */
	public FileOpenHelper(final ViewerActivity activity, final Context context, final FileEntity file,
	                      final OpenPublicLinkResponse publicLinkResponse) {
		this.activity = activity;
		this.context = context;
		this.file = file;
		this.publicLinkResponse = publicLinkResponse;

        // NovaActions are built only for a non-null file; otherwise they stay null until
        // FileExtendedInfoCallback sets them.
        if (this.file != null) {
			this.novaActions = new NovaActions(file.actionsJson);
		}

        // The activity's application must be an A360Application, or this cast throws
        // ClassCastException.
        app = (A360Application) activity.getApplication();
	}

	/**
	 * A non-null public-link response makes downloadFile skip the whole download path; only the
	 * playback-timer check still runs.
	 */
	public final boolean hasPublicLink() {
		return publicLinkResponse != null;
	}

	/**
	 * Function: downloads file to pass it to Autodesk360 Viewer
	 */
	public final void downloadFile(final SheetEntity sheet, final boolean isViewOnly) {

		// When no sheets are known yet and the device is online, the activity's load timer is set
		// to track through to playback.
		if (file.sheetsJson == null && HttpRequests.isNetworkConnected(context)) {
			activity.loadTimer.trackToPlayback = true;
		}

        // Stays 0 for a null source or for any source the switch does not list.
        long expirationDate = 0;
		if(!hasPublicLink()) {
            // the manifest expiration date depends on where the file is stored
            if (file.entitySource != null) {
                switch (file.entitySource) {
                    case Nitrogen:
                        expirationDate = app.getConfiguration().getLong(R.string.manifest_expiration_dates_nitrogen, 0L);
                        break;
                    case Qontext:
                        expirationDate = app.getConfiguration().getLong(R.string.manifest_expiration_dates_qontext, 0L);
                        break;
                    case Fusion:
                        expirationDate = app.getConfiguration().getLong(R.string.manifest_expiration_dates_fusion, 0L);
                        break;
                    case Buzzsaw:
                        expirationDate = app.getConfiguration().getLong(R.string.manifest_expiration_dates_buzzsaw, 0L);
                        break;
                    default:
                        break;
                }
            }
            // Written onto the file before openOrDownload so the value travels with the entity
            // into the download helper.
            file.expirationDateForEntitySource = expirationDate;

            AccountSession accountSession = app.getAccountSession();
            // The context is passed as a weak reference, but every listener callback below uses
            // this helper's own activity, context and file fields.
            UiDownloadHelper.openOrDownload(new WeakReference<>(context), file, ViewerActivity.class.getName(), accountSession, new DownloadListener() {
                // Nothing is done here when the file can be opened directly.
                @Override
                public void onReadyToOpen() {
                }

                @Override
                public void onDownloading() {
                    // The downloading notice is shown through the error-message path.
                    activity.showErrorMessage(R.string.mydata_file_is_downloading);
                }

                @Override
                public void onNoTranslation() {

                    // Same rule as in FileExtendedInfoCallback: the configuration flag (false when
                    // absent) plus a trigger action sends a translation request; otherwise a
                    // TranslationUndefined report is shown.
                    if (app.getConfiguration().getBoolean(R.string.enable_on_demand_translation, false) &&
                            file != null && file.getTriggerTranslationAction() != null) {
                        Intent translateIntent = DownloadFileService.createTranslationIntent(context, file);

                        IntentAccessor.send(context, translateIntent, null);
                        activity.showInfoMessage(R.string.file_error_translation_by_demand);

                        final ArrayMap<String, String> properties = new ArrayMap<>();

                        final String extensionNA = context.getString(R.string.analytics_value_extension_na);
                        // An empty or null name logs the not-available label; otherwise the
                        // derived extension is upper-cased before logging.
                        final String fileExtension = (file != null && !TextUtils.isEmpty(file.name)) ?
                                FileTypeHelper.getFileExtension(file.name, file.getMimeType()).toUpperCase() : extensionNA;

                        properties.put(context.getString(R.string.analytics_key_extension), fileExtension);
                        if (file != null && !TextUtils.isEmpty(file.getMimeType())) {
                            properties.put(context.getString(R.string.analytics_key_mime_type), file.getMimeType());
                        }
                        if (file != null) {
                            String fileSource = SearchSourceLabels.getSearchSourceLabel(context, file != null ? file.entitySource : null);
                            properties.put(context.getString(R.string.analytics_key_file_source), fileSource);
                        }
                        Analytics.logEvent(context, TrackingMode.MODE_ONE, context.getString(R.string.analytics_event_name_debug_triggered_LMV_translation), properties);
                    } else {
                        activity.showErrorAndReport(R.string.file_error_translation_missing,
                                ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.CheckTranslation,
                                ErrorReportParams.ErrorCodeSource.Nova, ErrorEnum.TranslationUndefined.getErrorCode());
                    }
                }

                @Override
                public void onInProgress() {
                    // A translation still running is logged as an open failure with the
                    // in-progress description, then the user is told the file is being translated.
                    AnalyticsHelper.trackFileEvent(context, R.string.analytics_value_status_in_translation, file, sheet);
                    final ArrayMap<String, String> properties = AnalyticsHelper.buildFileEventParams(
                            activity, file, sheet,
                            0,
                            R.string.analytics_value_category_translation,
                            0,
                            R.string.analytics_value_description_translation_in_progress,
                            0,
                            0,
                            null,
                            0,
                            isViewOnly);
                    // Age in whole seconds, clamped at zero before dividing: 90,500 ms since the
                    // last change gives 90, and a timestamp in the future gives 0.
                    long lastModifiedActualSeconds = Math.max(System.currentTimeMillis() - file.getLastModified(), 0) / 1000;
                    properties.put(context.getString(R.string.analytics_key_last_modified_actual), String.valueOf(lastModifiedActualSeconds));
                    // The same age is also logged as a coarse DurationBucket label next to the
                    // exact seconds.
                    properties.put(context.getString(R.string.analytics_key_last_modified), DurationBucket.longDurationBucket(lastModifiedActualSeconds));
                    AnalyticsHelper.trackDataOpenFileFailure(context, properties);

                    activity.showInfoMessage(R.string.file_error_being_translated);
                }

                @Override
                public void onCanceled() {
                    // Cancel, failure and not-supported share one pattern: a failure event, then
                    // an open failure under the translation category with its own description,
                    // then a message.
                    AnalyticsHelper.trackFileEvent(context, R.string.analytics_value_status_failure, file, sheet);
                    AnalyticsHelper.trackFileOpenFailure(
                            context, file, sheet,
                            0,
                            R.string.analytics_value_category_translation,
                            0,
                            R.string.analytics_value_description_translation_aborted,
                            0,
                            0,
                            null,
                            0,
                            isViewOnly);

                    activity.showErrorMessage(R.string.file_error_translation_aborted);
                }

                @Override
                public void onFailed() {
                    AnalyticsHelper.trackFileEvent(context, R.string.analytics_value_status_failure, file, sheet);
                    AnalyticsHelper.trackFileOpenFailure(
                            context, file, sheet,
                            0,
                            R.string.analytics_value_category_translation,
                            0,
                            R.string.analytics_value_description_translation_failed,
                            0,
                            0,
                            null,
                            0,
                            isViewOnly);

                    activity.showErrorMessage(R.string.file_error_translation_failed);
                }

                @Override
                public void onNotSupported() {
                    AnalyticsHelper.trackFileEvent(context, R.string.analytics_value_status_failure, file, sheet);
                    AnalyticsHelper.trackFileOpenFailure(
                            context, file, sheet,
                            0,
                            R.string.analytics_value_category_translation,
                            0,
                            R.string.analytics_value_description_translation_not_supported,
                            0,
                            0,
                            null,
                            0,
                            isViewOnly);

                    // Unlike cancel and failure, not-supported also sends an error report carrying
                    // TranslationNotSupported's code.
                    activity.showErrorAndReport(R.string.file_error_type_not_supported,
                            ErrorReportParams.Action.OpenFile, ErrorReportParams.Category.CheckTranslation,
                            ErrorReportParams.ErrorCodeSource.Nova, ErrorEnum.TranslationNotSupported.getErrorCode());
                }

                @Override
                public void onUnknownState() {
                    // An unknown state is shown as the offline, not-cached message.
                    activity.showError((CharSequence) context.getString(R.string.file_error_offline_no_cached), false);
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    // Progressive manifest errors are tracked only for LMV model files, and only
                    // for the manifest-not-found and file-not-found codes.
                    if (file != null && file.modelType == FileEntity.ModelType.LMV) {
                        if (errorCode == ErrorEnum.ManifestNotFound.getErrorCode()
                                || errorCode == ErrorEnum.FileNotFound.getErrorCode()) {
                            // Unlike onInProgress, this age is not clamped, so a
                            // lastModified later than now gives a negative value.
                            final long lastModifiedActualSeconds = (System.currentTimeMillis() - file.getLastModified()) / 1000;
                            AnalyticsHelper.trackProgressiveManifestErrors(context, file, errorCode, lastModifiedActualSeconds);
                        }
                    }

                    AnalyticsHelper.trackFileEvent(context, R.string.analytics_value_status_failure, file, sheet);

                    // The description defaults to unknown; only the two not-found codes get
                    // specific descriptions.
                    int descriptionValue = R.string.analytics_value_description_unknown;
                    if (errorCode == ErrorEnum.ManifestNotFound.getErrorCode()) {
                        descriptionValue = R.string.analytics_value_description_nova_manifest_not_found;
                    } else if (errorCode == ErrorEnum.FileNotFound.getErrorCode()) {
                        descriptionValue = R.string.analytics_value_description_nova_file_not_found;
                    }

                    // Logged at the manifest step under the Nova category, with the raw code and
                    // message and the view mode.
                    AnalyticsHelper.trackFileOpenFailure(context, file, sheet, 0, R.string.analytics_value_category_nova,
                            R.string.analytics_value_step_manifest, descriptionValue, errorCode, 0, errorMessage, 0, isViewOnly);


                    // Message choice, for example: ManifestNotFound while the file is InProgress
                    // gives being-translated; FileNotFound always gives not-available;
                    // ErrorUnauthorizedAction gives permissions; ManifestNoSheets gives no-sheets;
                    // any other code gives unknown when online and no-internet when offline.
                    int errorMessageId;
                    if (errorCode == ErrorEnum.FileNotFound.getErrorCode() || errorCode == ErrorEnum.ManifestNotFound.getErrorCode()) {
                        // to show another message for being translated files
                        if (file.translatedStatus != null && file.translatedStatus == FileEntity.TranslationStatus.InProgress &&
                                errorCode == ErrorEnum.ManifestNotFound.getErrorCode()) {
                            errorMessageId = R.string.file_error_being_translated;
                        } else {
                            errorMessageId = R.string.fetching_file_is_not_available;
                        }
                    } else if (errorCode == ErrorEnum.ErrorUnauthorizedAction.getErrorCode()) {
                        errorMessageId = R.string.open_file_failed_permissions;
                    } else
                        errorMessageId = errorCode == ErrorEnum.ManifestNoSheets.getErrorCode() ? R.string.open_file_failed_no_sheets :
                                HttpRequests.isNetworkConnected(context) ? R.string.file_error_unknown : R.string.open_file_failed_no_internet;

                    // Every error here is reported under GetManifest, whichever message was
                    // chosen.
                    activity.showErrorAndReport(errorMessageId, ErrorReportParams.Action.OpenFile,
                            ErrorReportParams.Category.GetManifest, ErrorReportParams.ErrorCodeSource.Nova, errorCode);
                }

                @Override
                public void onReady(FileEntity fileEntity) {
                    // Logs only when a sheets list exists and not all sheets are translated; a
                    // fully translated file logs nothing here.
                    if (fileEntity != null && fileEntity.sheetsList != null && !fileEntity.sheetsList.isAllSheetsTranslated()) {
                        // report how far the progressive translation has got
                        final ArrayMap<String, String> properties = AnalyticsHelper.getFileOpenParams(context, fileEntity);
                        int finishedSheetsCount = fileEntity.sheetsList.getFinishedSheetsCount();
                        int sheetsCount = fileEntity.sheetsList.getSheetsCount();
                        properties.put(context.getString(R.string.analytics_key_sheets_count), String.valueOf(sheetsCount));
                        properties.put(context.getString(R.string.analytics_key_sheets_finished_count),
                                String.valueOf(finishedSheetsCount));
                        // Float division, then truncation: 3 of 8 sheets gives 37.5, logged as 37;
                        // 0 of 0 gives NaN, which the int cast turns into 0.
                        properties.put(context.getString(R.string.analytics_key_sheets_finished_precentage),
                                String.valueOf((int) (finishedSheetsCount * 100.0F / sheetsCount)));
                        Analytics.logEvent(context, TrackingMode.MODE_ONE,
                                context.getString(R.string.analytics_event_name_debug_progressive_translation), properties);
                    }
                }

                @Override
                public void onManifestMessages(ArrayList<ModelMessageEntity> messages) {
                    // The activity always receives the list, after it has been updated from the
                    // app's message settings, before errors or warnings are checked.
                    final ModelMessageList modelMessageList = new ModelMessageList(messages);
                    modelMessageList.update(app.getMessageSettings());
                    activity.onModelMessagesLoaded(modelMessageList);

                    // Errors take precedence over warnings. The true flag is passed when
                    // translation failed or the file has no sheets, false otherwise, and the list
                    // is not stored on the activity.
                    if (modelMessageList.isErrorExist()) {
                        if (FileEntity.TranslationStatus.Failed.equals(file.translatedStatus) ||
                                file.sheets == null || file.sheets.isEmpty()) {
                            activity.showError(modelMessageList.getErrorsStrings(), true);
                        } else {
                            activity.showError(modelMessageList.getErrorsStrings(), false);
                        }
                        return;
                    } else if (modelMessageList.isWarningExist()) {
                        // Warnings without errors are kept on the activity, and the options menu
                        // is rebuilt so it can reflect them.
                        activity.modelMessages = modelMessageList;
                        activity.invalidateOptionsMenu();
                    }
                }
            });
        }
    }
}
