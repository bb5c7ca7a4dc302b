/*
 * Shows a dialog that invites someone to a project by email, then reports the outcome as a toast
 * and an analytics event. newInstance stores the project id and invite source as fragment
 * arguments, and onCreateDialog and the click handler read them back later. onCreateDialog builds
 * the dialog and keeps the invite button enabled only while the field holds a valid address.
 * onStart then replaces the invite button's click handling, which runs the request through
 * IntentAccessor and a ServiceCallback. While the request is pending, updateProgressState shows
 * the spinner and locks the field and both buttons; each callback path unlocks them again.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.DialogUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.service.content.ProjectService;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.responses.InviteToProjectResponse;

public final class InviteToProjectFragment extends DialogFragment {
    /**
     * Inflated dialog body; updateProgressState finds the progress container in it, and the
     * dismiss listener uses its window token to hide the keyboard.
     */
    View contentView;
    EditText emailEditText;
    /**
     * Set in onAttach; every use is guarded by a null check, so toasts, analytics and keyboard
     * handling quietly do nothing when it is null.
     */
    Activity activity;
    /**
     * Read from the arguments in onCreateDialog; it only affects the source value reported to
     * analytics.
     */
    InviteSource source;

    /**
     * Puts the arguments in a Bundle rather than in fields so that onCreateDialog and the click
     * handler can read them from getArguments().
     */
    public static InviteToProjectFragment newInstance(String projectId, InviteSource source) {
        InviteToProjectFragment dialog = new InviteToProjectFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_ID, projectId);
        args.putSerializable(ARGS_ARGS_SOURCE, source);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Keeps the activity so the asynchronous service callbacks can still build toasts and
     * analytics strings after the request returns.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the caller passed no source, this is null, and trackInviteResult then reports the
        // quick-actions source.
        source = (InviteSource) getArguments().getSerializable(ARGS_ARGS_SOURCE);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_invite_to_project_layout, null);
        emailEditText = (EditText) contentView.findViewById(R.id.invite_to_project_email_edit_text);

        // The positive button gets a null listener here; the real handler is attached in onStart,
        // once the dialog's buttons exist.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setTitle(R.string.info_panel_overview_invite_to_project_title)
                .setPositiveButton(R.string.invite, null)
                .setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();

        if (emailEditText != null) {
            //Disable invite button while the email is not valid.
            emailEditText.addTextChangedListener(new TextWatcher() {
                // Re-validates the whole trimmed text after every edit, so typing "ann@host"
                // leaves Invite disabled, and adding ".com" enables it.
                @Override
                public final void afterTextChanged(Editable s) {
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValidEmail(
                            emailEditText.getText()));
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
        }

        // disable the invite button until we have a valid email,
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // Sets the initial button state when the dialog appears; an empty field means Invite
            // starts disabled.
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(isValidEmail(emailEditText.getText()));

                if (emailEditText != null) {
                    emailEditText.requestFocus();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Runs on every dismissal: after Cancel, after a successful or pending invite, or when
            // the dialog is closed any other way. It needs both the view and the activity to reach
            // the input method service.
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                if (contentView != null && activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService
                            (activity.INPUT_METHOD_SERVICE);
                    // it's hiding the kb, not showing it
                    imm.toggleSoftInputFromWindow(contentView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        DialogUtils.resizeForTablet(dialog);

        return dialog;
    }

    /**
     * Uses the long duration; the message is dropped if the fragment is no longer attached to an
     * activity.
     */
    private void showToast(int msg) {
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null-tolerant so updateProgressState can run even when there is no dialog or the button is
     * missing.
     */
    private static void setButtonEnabled(AlertDialog dlg, int whichButton, boolean enabled) {
        if (dlg != null) {
            Button but = dlg.getButton(whichButton);
            if (but != null) {
                but.setEnabled(enabled);
            }
        }
    }

    /**
     * Maps the outcome to five analytics parameters: status, source, failure reason, project type
     * and hub type. It logs them as one event and does nothing if the activity is gone.
     * inviteResult must be non-null, because equals is called on it. For any result other than
     * FAILURE, it first calls Analytics.setUserId with the invite-count key string.
     */
    private void trackInviteResult(InviteToProjectResponse.InviteToProjectResult inviteResult,
                                   InviteToProjectResponse.InviteToProjectObject result, ProjectEntity projectEntity) {
        if (activity != null) {
            if (!inviteResult.equals(InviteToProjectResponse.InviteToProjectResult.FAILURE)) {
                Analytics.setUserId(activity, activity.getString(R.string.analytics_key_user_property_invite_count));
            }

            // status
            final int status;
            // FAILURE, and any other value not listed, falls to the default and is reported as
            // failure.
            switch (inviteResult) {
                case SUCCESS: {
                    status = R.string.analytics_value_status_success;
                    break;
                }
                case WAITING_MODERATOR_APPROVAL: {
                    status = R.string.analytics_value_status_pending_approval;
                    break;
                }
                default: {
                    status = R.string.analytics_value_status_failure;
                }
            }

            // source
            int source = R.string.analytics_value_source_quick_actions;
            // Only InviteSource.Info changes the value; a null or QuickActions source keeps the
            // quick-actions string.
            if (this.source == InviteSource.Info) {
                source = R.string.analytics_value_source_info;
            }

            // failure reason
            final int failureReason;
            // With no result object, or no failure type, the reason is "n/a". For example,
            // onServiceFailure passes a null result, so its event reports n/a. UserInvalidAsUser
            // has no case here and is reported as "other", even though the toast has its own
            // message for it.
            if (result != null && result.getInviteFailureType() != null) {
                switch (result.getInviteFailureType()) {
                    case UserAlreadyExist: {
                        failureReason = R.string.analytics_value_invite_to_project_failed_user_already_exist;
                        break;
                    }
                    case InvalidEmail: {
                        failureReason = R.string.analytics_value_invite_to_project_failed_invalid_email;
                        break;
                    }
                    case UserInvalidAsGuest: {
                        failureReason = R.string.analytics_value_invite_to_project_failed_user_invalid_as_guest;
                        break;
                    }
                    case InvalidUserType: {
                        failureReason = R.string.analytics_value_invite_to_project_failed_invalid_user_type;
                        break;
                    }
                    case InvalidProject: {
                        failureReason = R.string.analytics_value_invite_to_project_failed_invalid_project;
                        break;
                    }
                    default: {
                        failureReason = R.string.analytics_value_other;
                        break;
                    }
                }
            } else {
                failureReason = R.string.analytics_value_na;
            }

            // project type
            final int projectType;
            // A null community type is treated as Secret, so an entity with no type is reported
            // with the secret project-type value.
            switch (projectEntity.getCommunityType() != null ? projectEntity.getCommunityType() : ProjectEntity.CommunityType.Secret) {
                case Open: {
                    projectType = R.string.analytics_value_project_type_open;
                    break;
                }
                case Closed: {
                    projectType = R.string.analytics_value_project_type_close;
                    break;
                }
                default: {
                    projectType = R.string.analytics_value_project_type_secret;
                }
            }
            final int hubType;
            // Reads the hub from the current session. Any hub type other than Personal is reported
            // as a team hub.
            switch (UserSession.getInstance().getHub().type) {
                case Personal: {
                    hubType = R.string.analytics_value_hub_type_personal;
                    break;
                }
                default: {
                    hubType = R.string.analytics_value_hub_type_team;
                }
            }

            // Keys and values are both string resources resolved through the activity.
            final ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put(activity.getString(R.string.analytics_key_status),
                activity.getString(status));
            params.put(activity.getString(R.string.analytics_key_source),
                activity.getString(source));
            params.put(activity.getString(R.string.analytics_key_failure_reason),
                activity.getString(failureReason));
            params.put(activity.getString(R.string.analytics_key_project_type),
                activity.getString(projectType));
            params.put(activity.getString(R.string.analytics_key_hub_type),
                activity.getString(hubType));

            Analytics.logEvent(activity, TrackingMode.MODE_ONE,
                    R.string.analytics_event_name_invite_to_project, params);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // By the time onStart runs, the dialog has been created and its buttons can be fetched.
        final AlertDialog alertDialog = (AlertDialog) getDialog();

        // Do not dismiss the dialog when the invite button is clicked.
        // This is done to show the progress spinner while the call is under way.
        alertDialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Repeats the validity check, since the handler can run without the text
                        // watcher having updated the button first. It also bails out if the
                        // activity is gone.
                        if (emailEditText == null
                                || !isValidEmail(emailEditText.getText())
                                || activity == null) {
                            return;
                        }

                        // Locks the UI before the request starts; both callbacks end by calling
                        // updateProgressState(false) to unlock it.
                        updateProgressState(true);

                        // Loads the project from the content provider by the id saved in
                        // newInstance. The invite action is taken from this entity and passed to
                        // the service.
                        final ProjectEntity projectEntity =
                                BaseEntity.queryEntityById(ProjectEntity.class, ProjectEntity.CONTENT_URI,
                                        getActivity().getContentResolver(),
                                        getArguments().getString(ARG_PROJECT_ID));

                        // Sends the trimmed address, matching what isValidEmail checked.
                        final Intent startServiceIntent = ProjectService.createInviteIntent(activity,
                                projectEntity.getAction(
                                        NovaActions.NovaActionsEnum.inviteToProject, false),
                                        emailEditText.getText().toString().trim());

                        // Send the invite request and handle its result
                        IntentAccessor.send(activity, startServiceIntent, new ServiceCallback() {
                            @Override
                            public final void onServiceFailure(int errCode, String errMsg) {
                                // Connectivity decides which toast appears: the no-connection text
                                // when offline, otherwise the generic invitation-failed text.
                                updateProgressState(false);

                                if (!HttpRequests.isNetworkConnected(activity)) {
                                    showToast(R.string.action_button_error_no_connection);
                                } else {
                                    showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
                                }

                                // There is no result object on this path, so the event reports
                                // FAILURE with an "n/a" failure reason.
                                trackInviteResult(InviteToProjectResponse.InviteToProjectResult.FAILURE, null, projectEntity);
                            }

                            @Override
                            public final void onServiceSuccess(Bundle response) {

                                // Every branch below assigns message before the toast. In the
                                // FAILURE case, the generic failure text is replaced only when a
                                // known failure type is present.
                                int message;
                                InviteToProjectResponse.InviteToProjectObject result = null;

                                // Without the result key, the response counts as a failure and
                                // follows the final else branch.
                                if (response != null && response.containsKey(ARGS_INVITE_TO_PROJECT_RESULT)) {

                                    result = (InviteToProjectResponse.InviteToProjectObject)
                                            response.getSerializable(ARGS_INVITE_TO_PROJECT_RESULT);

                                    if (result != null && result.getInviteToProjectResult() != null) {

                                        switch (result.getInviteToProjectResult()) {

                                            case SUCCESS: {
                                                message = R.string.info_panel_overview_invite_to_project_invitation_sent;
                                                break;
                                            }

                                            case WAITING_MODERATOR_APPROVAL: {
                                                message = R.string.info_panel_overview_invite_to_project_invitation_waiting_approval;
                                                break;
                                            }

                                            // With a null or unlisted failure type, message keeps
                                            // the generic invitation-failed text.
                                            case FAILURE: {
                                                message = R.string.info_panel_overview_invite_to_project_invitation_failed;

                                                final InviteToProjectResponse.InviteFailureType type = result.getInviteFailureType();

                                                if (type != null) {
                                                    switch (type) {
                                                        case UserAlreadyExist: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_user_already_exist;
                                                            break;
                                                        }
                                                        case InvalidEmail: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_invalid_email;
                                                            break;
                                                        }
                                                        case UserInvalidAsGuest: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_user_invalid_as_guest;
                                                            break;
                                                        }
                                                        case UserInvalidAsUser: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_user_invalid_as_user;
                                                            break;
                                                        }
                                                        case InvalidUserType: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_invalid_user_type;
                                                            break;
                                                        }
                                                        case InvalidProject: {
                                                            message = R.string.info_panel_overview_invite_to_project_failed_invalid_project;

                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            }

                                            default: {
                                                message = R.string.info_panel_overview_invite_to_project_invitation_failed;
                                                break;
                                            }
                                        }

                                        // The toast is shown before analytics and dismissal, so it
                                        // appears even when the dialog closes right after.
                                        showToast(message);

                                        trackInviteResult(result.getInviteToProjectResult(), result, projectEntity);

                                        // close the dialog once the invitation went through
                                        if ((result.getInviteToProjectResult() ==
                                                InviteToProjectResponse.InviteToProjectResult.SUCCESS ||
                                                result.getInviteToProjectResult() ==
                                                        InviteToProjectResponse.InviteToProjectResult.WAITING_MODERATOR_APPROVAL)
                                                && getDialog() != null) {
                                            getDialog().dismiss();
                                        }

                                    } else {
                                        new StringBuilder("InviteToProjectResult is null ").append(response);

                                        // A result object without a result value is tracked as
                                        // FAILURE; its failure type, if any, still feeds the
                                        // failure-reason parameter.
                                        trackInviteResult(InviteToProjectResponse.InviteToProjectResult.FAILURE, result, projectEntity);

                                        //if there was a junk response, show failed invitation
                                        showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
                                    }
                                } else {

                                    new StringBuilder("Bad response intent? missing invite project result? ").append(response);

                                    trackInviteResult(InviteToProjectResponse.InviteToProjectResult.FAILURE, result, projectEntity);

                                    //if there was a junk response, show failed invitation
                                    showToast(R.string.info_panel_overview_invite_to_project_invitation_failed);
                                }

                                // Runs for every response shape, including after the dialog was
                                // dismissed, because setButtonEnabled tolerates a null dialog.
                                updateProgressState(false);
                            }
                        });
                    }
                });
    }

    /**
     * isUpdating true shows the spinner and disables the field, Invite and Cancel. false hides the
     * spinner and re-enables all three. INVISIBLE rather than GONE keeps the spinner's layout
     * space, so the dialog does not jump in size.
     */
    private void updateProgressState(boolean isUpdating) {

        if (contentView != null) {

            final View progress = contentView.findViewById(R.id.invite_to_project_progress_container);
            if (progress != null) {
                progress.setVisibility(isUpdating ? View.VISIBLE : View.INVISIBLE);
            }

            if (emailEditText != null ) {
               emailEditText.setEnabled(!isUpdating);
            }
        }

        final AlertDialog dlg = (AlertDialog) getDialog();
        // Unlocking enables Invite without re-checking the address; the field was locked during
        // the request, so the text is the one that passed validation on click.
        setButtonEnabled(dlg,DialogInterface.BUTTON_POSITIVE, !isUpdating);
        setButtonEnabled(dlg, DialogInterface.BUTTON_NEGATIVE, !isUpdating);
    }


    private static boolean isValidEmail(CharSequence target) {
        String email = target.toString().trim();
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * Keys for the fragment arguments and for the result object in the service response Bundle.
     */
    private static final String ARGS_ARGS_SOURCE = "ARGS_ARGS_SOURCE";
    private static final String ARGS_INVITE_TO_PROJECT_RESULT = "ARGS_INVITE_TO_PROJECT_RESULT";
    private static final String ARG_PROJECT_ID = "ARGS_PROJECT_ID";
}
