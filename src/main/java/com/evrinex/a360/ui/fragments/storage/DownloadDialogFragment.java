/*
 * Shows a progress dialog while a file is fetched and opened. A cursor loader watches the file's
 * row in the file content URI. Each time that row changes, onLoadFinished reads the download
 * status and opens the local copy, starts a download through UiDownloadHelper, or reports a
 * failure. With no file and no saved state, fetchFileInfo requests metadata and relies on the
 * resulting content change to wake the loader. The file and the downloadStarted and
 * fetchingExtraInfo flags are saved across recreation, so a restored dialog does not start a
 * second download. Download callbacks end either by opening the file or by showing a toast and
 * dismissing the dialog.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadListener;
import com.evrinex.sdk.controller.service.content.DownloadFile.UiDownloadHelper;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadDialogFragment


        extends DialogFragment

        implements DialogInterface.OnCancelListener, LoaderManager.LoaderCallbacks, DownloadListener {
    /**
     * The entity goes into the arguments bundle so it survives recreation. onCreate reads it back
     * before any saved state replaces it.
     */
    public static DownloadDialogFragment newInstance(FileEntity file) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_FILE_ENTITY, file);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View cancelButton;

    private TextView descriptionView;

    /**
     * Current view of the file. Each loader result and each successful fallback query replaces it,
     * and it is saved in onSaveInstanceState.
     */
    FileEntity file;
    /**
     * Id used by the metadata request and by the fallback query in fetchFileInfo.
     */
    String fileId;
    /**
     * Set when startDownload runs. It lets onLoadFinished tell a first Failed or ShouldSync
     * status, which starts a download, from one seen after an attempt, which ends in an error.
     */
    private boolean downloadStarted;

    private static final String IS_DOWNLOAD_STARTED = "IS_DOWNLOAD_STARTED";

    private static final String ARGS_FILE_ENTITY = "ARGS_FILE_ENTITY";

    /**
     * True while a metadata request is in flight. onLoadFinished ignores rows during that time,
     * and both service callbacks clear it.
     */
    boolean fetchingExtraInfo;
    private static final String FETCHING_EXTRA_INFO = "FETCHING_EXTRA_INFO";

    /**
     * Captured in onAttach and used for the loader, toasts, analytics and service calls.
     */
    Activity activity;

    private FileOpener fileActions;

    /**
     * Optional hook called from onDismiss, so the caller learns when the dialog closes for any
     * reason.
     */
    public DialogInterface.OnDismissListener onDismissListener;

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.wtf("DownloadDialogFragment", "onCreateLoader " + file.isPublicLink() + " " +  file.hubId);
        // A public-link file is queried through a URI with a fixed hub_id parameter, and other
        // files use the plain file URI. Either way the selection matches the single row with the
        // file's id.
        Uri uri = file.isPublicLink() ? Uri.parse(FileEntity.CONTENT_URI
                + "?hub_id=DUMMY_PUBLIC_HUB_ID") : FileEntity.CONTENT_URI;
         return new android.support.v4.content.CursorLoader(activity, uri, null,
                "_id=?", new String[]{file.id}, null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        Cursor cursor = (Cursor) result;
        // Acts only on a non-empty cursor, and never while a metadata request is pending. The
        // loader runs again when that request notifies the file URI.
        if (cursor.getCount() != 0 && cursor.moveToFirst() && !fetchingExtraInfo) {
            FileEntity fileEntity = BaseEntity.createFromCursor(FileEntity.class, cursor);
            file = fileEntity;
            if (fetchingExtraInfo || fileEntity != null) {
                // The order of these checks matters. A model file with translated formats opens at
                // once. Next, a Ready or ReadyForOffline file opens locally, and only after that
                // are download states considered. Example: a non-model file with status
                // ShouldDownload and downloadStarted false starts a download. The same status seen
                // after startDownload is left alone until the next row change.
                if (!TextUtils.isEmpty(file.translatedFormats)
                        && file.isModelFile()) {
                    fileActions.openLocalFile(file, activity);
                    dismissDialog();
                } else if (file.downloadResult
                        .equals(DownloadStatus.Ready)
                        || file.downloadResult
                        .equals(DownloadStatus.ReadyForOffline)) {
                    fileActions.openLocalFile(file, activity);
                    dismissDialog();
                } else if (!downloadStarted && !file.isModelFile()
                        && file.downloadResult
                        .equals(DownloadStatus.ShouldDownload)) {
                    startDownload();
                } else if (file.downloadResult
                        .equals(DownloadStatus.Failed)) {
                    // If this dialog has not yet started a download, Failed triggers one. If it
                    // has, Failed ends with an error toast and dismissal.
                    if (downloadStarted) {
                        Toast.makeText(activity,
                                getString(R.string.file_error_unknown), Toast.LENGTH_LONG)
                                .show();
                        dismissDialog();
                    } else {
                        startDownload();
                    }
                } else if (!downloadStarted
                        && file.downloadResult
                        .equals(DownloadStatus.ShouldSync)) {
                    // ShouldSync starts a download only if this dialog has not started one. Any
                    // other status keeps the dialog open until the next row change.
                    startDownload();
                }
            } else {
                // Reached when the cursor row could not be turned into an entity, so the metadata
                // is requested from the service instead.
                fetchFileInfo();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the default dialog and only sets its title.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.downloading_title);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_file, container, false);

        descriptionView = (TextView) rootView.findViewById(R.id.frament_download_file_description);

        cancelButton = rootView.findViewById(R.id.fragment_download_file_cancle);
        // The cancel button first sends the cancel-download intent and then closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
                dismiss();
            }
        });

        // A known file shows a wait message, otherwise the offline download message
        if (file != null && isAdded()) {
            descriptionView.setText(activity.getString(R.string.please_wait));
        } else {
            descriptionView.setText(activity.getString(R.string.offline_downloading));
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used by onLoadFinished and onReadyToOpen to open the local copy.
        fileActions = new FileOpener();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = (FileEntity) getArguments().getSerializable(ARGS_FILE_ENTITY);
        // Missing keys keep their defaults: false for the flags and the argument file for the
        // entity. A saved file replaces the argument because it may hold later loader data.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IS_DOWNLOAD_STARTED)) {
                downloadStarted = savedInstanceState
                        .getBoolean(IS_DOWNLOAD_STARTED);
            }
            if (savedInstanceState.containsKey(ARGS_FILE_ENTITY)) {
                file = (FileEntity) savedInstanceState
                        .getSerializable(ARGS_FILE_ENTITY);
            }
            if (savedInstanceState.containsKey(FETCHING_EXTRA_INFO)) {
                fetchingExtraInfo = savedInstanceState
                        .getBoolean(FETCHING_EXTRA_INFO);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0, with this fragment as its callbacks. On recreation the loader manager
        // reconnects to the existing loader instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
        // Only a fresh dialog without a file asks for metadata. A restored dialog continues from
        // its saved flags.
        if (savedInstanceState == null && file == null) {
            fetchFileInfo();
        }
    }

    private void startDownload() {
        // Set before the helper call, so a loader result that arrives meanwhile cannot start a
        // second download.
        downloadStarted = true;

        file.setIsOfflineByDemand(activity.getContentResolver(), false);
        AccountSession session = ((A360Application) getActivity().getApplicationContext()).getAccountSession();
        // The activity is passed as a weak reference and this fragment as the DownloadListener, so
        // the outcome arrives through the on* callbacks below.
        UiDownloadHelper.openOrDownload(new WeakReference<Context>(
                        activity),
                file,
                A360LauncherActivity.class
                        .getName(),
                session,
                DownloadDialogFragment.this);
    }

    private void fetchFileInfo() {
        // Raised first so that onLoadFinished ignores rows until a callback clears it.
        fetchingExtraInfo = true;
        Intent fileInformationIntent = StorageService.getFileInformationIntent(activity, fileId);
        // Adds the file's external site when a file is known; otherwise null is passed.
        fileInformationIntent = StorageService.withExternalSite(fileInformationIntent, file != null ? file.externalSite : null);
        IntentAccessor.send(activity, fileInformationIntent, new ServiceCallback() {
            @Override
            public void onServiceSuccess(Bundle bundle) {
                // Clearing the flag and notifying the file URI makes the loader reload, so
                // onLoadFinished decides using the fresh row.
                fetchingExtraInfo = false;
                // Load the data of the single file and update the status
                if (getActivity() != null) {
                    getActivity().getContentResolver()
                            .notifyChange(FileEntity.CONTENT_URI, null);
                }
            }

            @Override
            public void onServiceFailure(final int errorCode, final String message) {
                fetchingExtraInfo = false;
                if (getActivity() != null) {
                    // On service failure, the row already stored for this id is used before giving
                    // up.
                    AsyncQueryHandler fileFetchQueryHandler = new AsyncQueryHandler(getActivity()
                            .getContentResolver()) {
                        @Override
                        protected final void onQueryComplete(int token,
                                                             Object cookie, Cursor cursor) {
                            // With no usable row, the cursor is closed if present and the failure
                            // is logged. The user sees the offline no-cached-file message when
                            // there is no network, and the generic error otherwise.
                            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                                if (cursor != null) {
                                    cursor.close();
                                }

                                if (activity != null) {
                                    AnalyticsHelper.trackFileEvent(activity, R.string.analytics_value_status_failure, file);
                                    AnalyticsHelper.trackFileOpenFailure(activity, file, null, 0, R.string.analytics_value_category_nova, R.string.analytics_value_step_metadata, R.string.analytics_value_description_unknown, errorCode, 0, message, 0, false);
                                }

                                showErrorAndDismiss(getActivity() != null &&
                                        !HttpRequests.isNetworkConnected(getActivity())
                                        ? R.string.file_error_offline_no_cached_file : R.string.file_error_unknown);
                                return;
                            }

                            FileEntity fetchedFile =
                                    BaseEntity.createFromCursor(FileEntity.class, cursor);
                            cursor.close();
                            if (fetchedFile != null) {
                                // Keeps the stored entity and notifies the file URI, so the loader
                                // runs again now that fetchingExtraInfo is false.
                                file = fetchedFile;

                                activity.getContentResolver().notifyChange(FileEntity.CONTENT_URI, null);
                            } else {

                                if (activity != null) {
                                    AnalyticsHelper.trackFileEvent(activity, R.string.analytics_value_status_failure, file);
                                    AnalyticsHelper.trackFileOpenFailure(activity, file, null, 0, R.string.analytics_value_category_nova, R.string.analytics_value_step_metadata, R.string.analytics_value_description_unknown, errorCode, 0, message, 0, false);
                                }

                                showErrorAndDismiss(getActivity() != null &&
                                        !HttpRequests.isNetworkConnected(getActivity())
                                        ? R.string.file_error_offline_no_cached_file : R.string.file_error_unknown);
                            }
                        }
                    };
                    // onQueryComplete does not read the token 1 or the null cookie.
                    fileFetchQueryHandler
                            .startQuery(1,
                                    null,
                                    FileEntity.CONTENT_URI,
                                    null,
                                    "_id =?",
                                    new String[]{fileId}, null);
                } else {
                    // getActivity() is null on this path, so the message chosen is always
                    // file_error_unknown. showErrorAndDismiss then returns early if the fragment
                    // is no longer added.
                    if (activity != null) {
                        AnalyticsHelper.trackFileEvent(activity, R.string.analytics_value_status_failure, file);
                        AnalyticsHelper.trackFileOpenFailure(activity, file, null, 0, R.string.analytics_value_category_nova, R.string.analytics_value_step_metadata, R.string.analytics_value_description_unknown, errorCode, 0, message, 0, false);
                    }

                    showErrorAndDismiss(getActivity() != null &&
                            !HttpRequests.isNetworkConnected(getActivity())
                            ? R.string.file_error_offline_no_cached_file : R.string.file_error_unknown);
                }
            }
        });
    }

    void cancelDownload() {
        // The cancel is logged first. The cancel intent goes to the download service by file id,
        // plus the fixed hub id for public links. Without a file, nothing is sent.
        AnalyticsHelper.trackFileEvent(getActivity(), R.string.analytics_value_status_cancel, file);
        String publicHubId = file != null && file.isPublicLink() ? "DUMMY_PUBLIC_HUB_ID" : null;
        if (file != null) {
            IntentAccessor.send(activity,
                    DownloadFileService
                            .createCancelDownloadIntent(activity, file.id, publicHubId), null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside tap cancels the transfer the same way the cancel button does.
        cancelDownload();
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is destroyed during recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated dialog does not repeat a download and does not act on rows while a
        // metadata request is pending.
        outState.putBoolean(IS_DOWNLOAD_STARTED, downloadStarted);
        outState.putBoolean(FETCHING_EXTRA_INFO, fetchingExtraInfo);
        outState.putSerializable(ARGS_FILE_ENTITY, file);
        super.onSaveInstanceState(outState);
    }

    private void showErrorAndDismiss(int messageId) {
        // Does nothing once the fragment is detached, because getString needs an attached
        // fragment.
        if (activity == null || !isAdded()) return;
        String toastText = getString(messageId);
        if (activity != null) {
            Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Posted to the cancel button's queue so dismiss runs after the current callback returns.
        // This requires that onCreateView has already set cancelButton.
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public final void onDownloading() {
        // A download already running is reported with a message, and the dialog closes.
        showErrorAndDismiss(R.string.mydata_file_is_downloading);
    }

    @Override
    public final void onReady(FileEntity file) {
    }

    @Override
    public final void onNotSupported() {
        showErrorAndDismiss(R.string.file_error_type_not_supported);
    }

    @Override
    public final void onInProgress() {
        showErrorAndDismiss(R.string.file_error_being_translated);
    }

    @Override
    public final void onCanceled() {
        showErrorAndDismiss(R.string.file_error_translation_aborted);
    }

    @Override
    public final void onFailed() {
        showErrorAndDismiss(R.string.file_error_translation_failed);
    }

    @Override
    public final void onReadyToOpen() {
        fileActions.openLocalFile(file, activity);
        dismissDialog();
    }

    @Override
    public final void onNoTranslation() {
        // A file with no translation gets the same not-supported message.
        onNotSupported();
    }

    public final void onDownloadStarted() {

    }

    @Override
    public final void onUnknownState() {
        // An unknown state is shown as the offline no-cached-file error.
        showErrorAndDismiss(R.string.file_error_offline_no_cached_file);
    }

    @Override
    public final void onError(int errorCode, String userMessage) {
        new StringBuilder("onServerError. error code: ").append(errorCode).append(" msgToUser: ").append(userMessage);
        // Every server error is mapped to the generic unknown-error message.
        showErrorAndDismiss(R.string.file_error_unknown);
    }

    @Override
    public final void onManifestMessages(ArrayList<ModelMessageEntity> errors) {
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

}
