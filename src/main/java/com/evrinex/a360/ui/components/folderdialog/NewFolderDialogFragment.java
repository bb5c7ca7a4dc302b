/*
 * Retained fragment that shows an edit-text dialog for a new folder name, sends a create-folder
 * request to StorageService through IntentAccessor and reports the outcome. onCreate reads the
 * arguments written by newInstance and shows the dialog once an activity is attached; onDetach and
 * onAttach dismiss and rebuild the edit dialog and progress spinner across activity recreation. On
 * success it logs analytics, calls finishEditing, which hides the keyboard and notifies the
 * activity's FolderDialogListener, and navigates to the new folder through HomeBus. On failure it
 * shows a toast and reopens the edit dialog.
 */
package com.evrinex.a360.ui.components.folderdialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.InputUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import java.util.Map;

public final class NewFolderDialogFragment extends Fragment {

    /**
     * Set only when the attached activity implements FolderDialogListener; while null,
     * finishEditing skips the callback.
     */
    private FolderDialogListener listener;

    /**
     * String resource whose text becomes the analytics source value in trackCreateFolder.
     */
    int sourceResId = 0;

    /**
     * Selects the analytics target label; null keeps the default A360 target.
     */
    StorageEntity.EntitySource entitySource;

    /**
     * Passed unchanged to StorageService.getCreateFolderIntent as the location of the new folder.
     */
    String hubId;
    String folderId;

    /**
     * Current host, replaced on every onAttach; all dialogs, toasts and service calls use it.
     */
    Activity activity;

    /**
     * Kept as fields so onAttach can tell what existed before a detach and so the service
     * callbacks can dismiss or reopen them.
     */
    AlertDialog dialog;
    MaterialDialog progressDialog;

    /**
     * Written in onDetach and read in the next onAttach.
     */
    private boolean dialogWasShowing;
    private boolean progressWasShowing;

    /**
     * The keys written here are read back in onCreate; entitySource travels as a Serializable.
     */
    public static NewFolderDialogFragment newInstance(final String hubId, final String folderId, final int sourceResId,
            final StorageEntity.EntitySource entitySource) {

        final Bundle bundle = new Bundle();
        bundle.putString("ARGS_HUB_ID", hubId);
        bundle.putString("ARGS_FOLDER_ID", folderId);
        bundle.putInt("ARGS_SOURCE_RES_ID", sourceResId);
        bundle.putSerializable("ARGS_ENTITY_SOURCE", entitySource);

        final NewFolderDialogFragment dialogFragment = new NewFolderDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    final void showNoConnectionError() {
        Toast.makeText(activity, R.string.action_button_error_no_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * When offline only a toast appears and the edit dialog stays open. Otherwise a non-cancelable
     * spinner is shown, the request is sent and the edit dialog is dismissed right after sending;
     * the failure callback may reopen it.
     */
    private void createFolder(final String name) {
        if (!HttpRequests.isNetworkConnected(activity)) {
            showNoConnectionError();
        } else {
            progressDialog = new MaterialDialog.Builder(activity).title(R.string.please_wait).content(R.string.new_content_creating_folder)
                    .progress(true, 0).cancelable(false).show();

            IntentAccessor.send(activity, StorageService.getCreateFolderIntent(activity, hubId, folderId, name),
                    new ServiceCallback() {

                        @Override
                        public void onServiceSuccess(final Bundle data) {
                            // Tracking and finishEditing run before navigation, and the spinner is
                            // dismissed last.
                            trackCreateFolder();
                            finishEditing();

                            // Navigation happens only when the service returned a non-null folder
                            // entity.
                            if (data.containsKey(StorageService.BUNDLE_FOLDER_ENTITY)) {
                                final FolderEntity folderEntity = (FolderEntity) data.getSerializable(StorageService.BUNDLE_FOLDER_ENTITY);

                                if (folderEntity != null) {
                                    HomeBus.navigateToStorage(folderEntity);
                                }
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onServiceFailure(final int code, final String message) {
                            // No toast is shown while offline, but the spinner is still dismissed
                            // and the edit dialog reopened.
                            if (HttpRequests.isNetworkConnected(activity)) {
                                int messageId = R.string.general_error_message_try_again_later;

                                // Only FolderAlreadyExists gets a specific message; any other code
                                // uses the generic try-again text.
                                if (code == ErrorEnum.FolderAlreadyExists.getErrorCode()) {
                                    messageId = R.string.new_content_folder_already_exists;
                                }

                                final Toast folderErrorToast = Toast.makeText(activity, messageId, Toast.LENGTH_LONG);

                                // Positions the toast at the top, offset downward by the
                                // toast_top_offset dimension.
                                folderErrorToast.setGravity(Gravity.TOP, 0,
                                        activity.getResources().getDimensionPixelSize(R.dimen.toast_top_offset));

                                folderErrorToast.show();

                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Reopens the same dialog instance dismissed at send time so the user
                            // can correct the name.
                            if (dialog != null) {
                                dialog.show();
                            }
                        }
                    });

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Buttons exist only after the dialog is shown, which is why showEditDialog calls this after
     * show().
     */
    final void updateCreateButton(final String fileName) {
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValidFolderName(fileName));
        }
    }

    /**
     * A name is valid only if sanitizing yields a non-null string that is not empty after
     * trimming: "   " fails, " a " passes.
     */
    static boolean isValidFolderName(final String folderName) {
        final String sanitizeFolderName = InputUtils.sanitize(folderName);
        return sanitizeFolderName != null && !sanitizeFolderName.trim().isEmpty();
    }

    /**
     * The target is chosen by comparing source codes: Nitrogen maps to the drive label, Buzzsaw to
     * its own label, and any other or null source keeps the A360 label.
     */
    private void trackCreateFolder() {
        final Map<String, String> dataMap = new ArrayMap<String, String>();
        dataMap.put(activity.getString(R.string.analytics_key_source), activity.getString(sourceResId));
        int targetResId = R.string.analytics_value_target_a360;
        if (entitySource != null) {
            if (entitySource.getCode() == StorageEntity.EntitySource.Nitrogen.getCode()) {
                targetResId = R.string.analytics_value_target_a360_drive;
            } else if (entitySource.getCode() == StorageEntity.EntitySource.Buzzsaw.getCode()) {
                targetResId = R.string.analytics_value_target_buzzsaw;
            }
        }

        dataMap.put(activity.getString(R.string.analytics_key_target), activity.getString(targetResId));
        Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                R.string.analytics_event_name_data_create_folder, dataMap);

    }

    /**
     * Forces the soft keyboard hidden on the activity window, then notifies the listener if one is
     * set.
     */
    public void finishEditing() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Because the instance is retained, this runs again for each new activity while fields such as
     * dialog survive.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        try {
            // When the activity does not implement the interface, the cast fails and listener
            // keeps its previous value.
            this.listener = (FolderDialogListener) activity;
        } catch (final ClassCastException e) {
            // ignore
        }

        // The old dialogs belong to the previous activity, so a fresh edit dialog is built; if a
        // request was in flight it is dismissed at once, leaving only the spinner.
        if (dialog != null && (dialogWasShowing || progressWasShowing)) {
            showEditDialog();
            if (progressWasShowing) {
                dialog.dismiss();
            }
        }
        // The recreated spinner replaces the field, so the service callback later dismisses this
        // new instance.
        if (progressDialog != null && progressWasShowing) {
            progressDialog = new MaterialDialog.Builder(activity).title(R.string.please_wait).content(R.string.new_content_creating_folder)
                    .progress(true, 0).cancelable(false).show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained instance: onCreate runs once and the fields survive activity recreation. That
        // is why onDetach hides the dialogs and onAttach rebuilds them for the new activity.
        setRetainInstance(true);

        // Without arguments, hubId and folderId stay null, sourceResId 0 and entitySource null.
        if (getArguments() != null) {
            hubId = getArguments().getString("ARGS_HUB_ID");
            folderId = getArguments().getString("ARGS_FOLDER_ID");
            sourceResId = getArguments().getInt("ARGS_SOURCE_RES_ID");
            entitySource = (StorageEntity.EntitySource) getArguments().getSerializable("ARGS_ENTITY_SOURCE");
        }

        // onAttach runs before onCreate, so activity is normally set here; when offline the dialog
        // is never shown and editing finishes immediately.
        if (activity != null) {
            if (!HttpRequests.isNetworkConnected(activity)) {
                showNoConnectionError();
                finishEditing();
            } else {
                showEditDialog();
            }
        }
    }

    /**
     * Builds a new dialog on every call and replaces the dialog field, so any earlier instance is
     * no longer referenced.
     */
    private void showEditDialog() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.new_content_new_folder);

                final View root = LayoutInflater.from(activity).inflate(R.layout.component_dialog_edit_text, null);
                final EditText text = (EditText) root.findViewById(R.id.edit_text);
                text.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                            final int after) {
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        updateCreateButton(s.toString());
                    }
                });
                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                        boolean handled = false;
                        // Accepts a hardware Enter key-down or the IME Done action; an invalid
                        // name returns false and leaves the event unhandled.
                        if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && (event.getAction() == KeyEvent.ACTION_DOWN))
                                || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            final String name = text.getText().toString();
                            if (isValidFolderName(name)) {
                                // Validation uses the raw text while the trimmed text from
                                // InputUtils is what gets sent.
                                final String sanitizeFolderName = InputUtils.getText(text).trim();
                                createFolder(sanitizeFolderName);
                                handled = true;
                            }
                        }
                        return handled;
                    }
                });
                // Focus on the field forces the soft keyboard visible for the dialog window.
                text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(final View view, final boolean focus) {
                        if (focus && dialog != null && dialog.getWindow() != null) {
                            dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });

                builder.setView(root);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finishEditing();
                    }
                });

                // The click listener is set on the button after showing, so the dialog is not dismissed automatically
                builder.setPositiveButton(R.string.create, null);

                // With the dialog non-cancelable, the back key does not close it by itself, so it
                // is dismissed here and editing is finished.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        boolean retVal = false;

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (NewFolderDialogFragment.this.dialog != null && NewFolderDialogFragment.this.dialog.isShowing()) {
                                NewFolderDialogFragment.this.dialog.dismiss();
                                finishEditing();
                                retVal = true;
                            }
                        }

                        return retVal;
                    }
                });

                dialog = builder.create();

                // Neither the back key nor an outside tap cancels the dialog; closing goes through
                // Cancel, the key listener or a send.
                dialog.setCancelable(false);

                dialog.show();

                // Sets the initial enabled state, which is disabled while the field is empty.
                updateCreateButton(text.getText().toString());

                // The name is not revalidated here; the click depends on the button being disabled
                // for invalid names.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        final String sanitizeFolderName = InputUtils.getText(text).trim();
                        createFolder(sanitizeFolderName);
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Remember which dialog was visible so it can be shown again on re-attach
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialogWasShowing = true;
        } else {
            dialogWasShowing = false;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressWasShowing = true;
        } else {
            progressWasShowing = false;
        }
    }
}
