/*
 * Shows an error in an alert dialog, with the message optionally followed by a bracketed code
 * built from the stored action, category, sheet subcategory, file source, error-code source and
 * HTTP status. Three factories pack their inputs into the argument Bundle, and onCreateDialog
 * reads them back and picks the buttons. A translation instance gets Yes/No buttons that record
 * the user's notification choice and may schedule a translation check. Other instances get a
 * single OK that finishes the host activity unless the close flag was stored as false. show
 * commits its own transaction and swallows IllegalStateException instead of throwing.
 */
package com.evrinex.a360.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.model.ErrorReportParams.Action;
import com.evrinex.a360.model.ErrorReportParams.Category;
import com.evrinex.a360.model.ErrorReportParams.ErrorCodeSource;
import com.evrinex.a360.model.ErrorReportParams.Source;
import com.evrinex.a360.model.ErrorReportParams.Subcategory;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.sdk.controller.notification.NotificationHelper;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.RequestTranslationType;
import com.evrinex.sdk.model.entities.SheetEntity;

/**
 * Creates a dialog to show an error
 */
public final class ErrorReportDialogFragment extends DialogFragment {

	private static final String ARGS_ERROR_MESSAGE = "ARGS_ERROR_MESSAGE";
	private static final String ARGS_ERROR_CATEGORY = "ARGS_ERROR_CATEGORY";
	private static final String ARGS_ERROR_CODE_SOURCE = "ARGS_ERROR_CODE_SOURCE";
	private static final String ARGS_ERROR_ACTION = "ARGS_ERROR_ACTION";
	private static final String ARGS_ORIGINAL_ERROR_CODE = "ARGS_ORIGINAL_ERROR_CODE";
	private static final String ARGS_CLOSE_ACTIVITY = "ARGS_CLOSE_ACTIVITY";
    private static final String ARGS_NOTIFY_WHEN_TRANSLATION_READY = "ARGS_NOTIFY_WHEN_TRANSLATION_READY";
    private static final String ARGS_FILE_ENTITY= "ARGS_FILE_ENTITY";
    private static final String ARGS_SHEET_ENTITY = "ARGS_SHEET_ENTITY";
    private static final String ARGS_CHECK_TRANSLATION_META_DATA = "ARGS_CHECK_TRANSLATION_META_DATA";


    /**
     * Only this factory stores an action, and onCreateDialog builds the bracketed code only when
     * the action is non-null, so dialogs from the other factories show the bare message. The
     * status is stored as an int and later padded to three digits.
     */
    public static ErrorReportDialogFragment newInstance(final String message,
                                                        final Action action,
                                                        final Category category,
                                                        final ErrorCodeSource errorCodeSource,
                                                        final int httpStatusCode,
                                                        final FileEntity fileEntity,
                                                        final SheetEntity sheetEntity) {

		final ErrorReportDialogFragment fragment = new ErrorReportDialogFragment();
		final Bundle args = new Bundle();
		args.putString(ARGS_ERROR_MESSAGE, message);
		args.putSerializable(ARGS_ERROR_ACTION, action);
		args.putSerializable(ARGS_ERROR_CATEGORY, category);
		args.putSerializable(ARGS_ERROR_CODE_SOURCE, errorCodeSource);
		args.putInt(ARGS_ORIGINAL_ERROR_CODE, httpStatusCode);
        args.putSerializable(ARGS_FILE_ENTITY, fileEntity);
        args.putSerializable(ARGS_SHEET_ENTITY, sheetEntity);
		fragment.setArguments(args);

		return fragment;
	}

    /**
     * Sets the notify flag, which switches the dialog to Yes/No buttons. Both button handlers read
     * callbackInfo.checkMetaData and fileEntity.id without a null check, so checkMetaData and
     * fileEntity must be non-null here.
     */
    public static ErrorReportDialogFragment newTranslationInstance(final String message, final FileEntity fileEntity, final SheetEntity sheetEntity, final UploadCallbackInfo checkMetaData) {
        final ErrorReportDialogFragment fragment = new ErrorReportDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_ERROR_MESSAGE, message);
        args.putBoolean(ARGS_NOTIFY_WHEN_TRANSLATION_READY, true);
        args.putSerializable(ARGS_CHECK_TRANSLATION_META_DATA, checkMetaData);
        args.putSerializable(ARGS_FILE_ENTITY, fileEntity);
        args.putSerializable(ARGS_SHEET_ENTITY, sheetEntity);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * No action is stored, so no error code is appended. The close flag is read with a default of
	 * true, so only an explicit false keeps the activity open after OK.
	 */
	public static ErrorReportDialogFragment newInstance(final String message, final boolean closeActivityOnDismiss) {
		final ErrorReportDialogFragment fragment = new ErrorReportDialogFragment();
		final Bundle args = new Bundle();
		args.putString(ARGS_ERROR_MESSAGE, message);
		args.putBoolean(ARGS_CLOSE_ACTIVITY, closeActivityOnDismiss);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Filled only when an action argument exists and left null otherwise; the null check on
	 * setMessage relies on that.
	 */
	private String errorDetails;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

		// Build the error details
		final Action action = (Action) getArguments().getSerializable(ARGS_ERROR_ACTION);
		final Category category = (Category) getArguments().getSerializable(ARGS_ERROR_CATEGORY);
        final SheetEntity sheetEntity = (SheetEntity) getArguments().getSerializable(ARGS_SHEET_ENTITY);
        final FileEntity fileEntity = (FileEntity) getArguments().getSerializable(ARGS_FILE_ENTITY);
        final boolean notifyWhenTranslationReady = getArguments().getBoolean(ARGS_NOTIFY_WHEN_TRANSLATION_READY);
        final ErrorCodeSource errorCodeSource = (ErrorCodeSource) getArguments().getSerializable(ARGS_ERROR_CODE_SOURCE);
        final int originalErrorCode = getArguments().getInt(ARGS_ORIGINAL_ERROR_CODE);
        final UploadCallbackInfo callbackInfo = (UploadCallbackInfo) getArguments().getSerializable(ARGS_CHECK_TRANSLATION_META_DATA);


        // Builds " (" + action + category + [subcategory] + source + [Nova code] + "-" + status +
        // ")", in that order; for example, status 404 appends "-404)".
        if (action != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(" (");
            if (action != null) {
                sb.append(action.actionCode);
            }
            if (category != null) {
                sb.append(category.categoryCode);
            }
            // A subcategory is appended only when a sheet was passed. It stays Unknown when the
            // sheet type is null, and LMV is tested before 2D/Firefly, so the first match wins.
            if (sheetEntity != null) {
                Subcategory subcat = Subcategory.Unknown;
                if (sheetEntity != null && sheetEntity.mSheetType != null) {
                    if (sheetEntity.is3DLmv()) {
                        subcat = Subcategory.LMV;
                    } else if (sheetEntity.is2D() || sheetEntity.is3DFirefly()) {
                        subcat = Subcategory.Firefly;
                    }
                }
                sb.append(subcat.subCategoryCode);
            }
            // Unlike the subcategory, a source code is always appended, falling back to UNKNOWN
            // when there is no file or no entitySource. The checks run in order, so a file
            // matching several predicates gets the first one.
            Source source = Source.UNKNOWN;
            if(fileEntity != null && fileEntity.entitySource != null) {
                if (fileEntity.isBuzzsaw()) {
                    source = Source.Buzzsaw;
                } else if (fileEntity.isFusion()) {
                    source = Source.Fusion;
                } else if (fileEntity.isNitrogen()) {
                    source = Source.Nitrogen;
                } else if (fileEntity.isQontext()) {
                    source = Source.Qontext;
                }
            }
            sb.append(source.sourceCode);

            // Nova errors also add their source code
            if(errorCodeSource != null && errorCodeSource.equals(ErrorCodeSource.Nova)) {
                sb.append(errorCodeSource.sourceCode);
            }
            //Add original error code from request
            String errorCode = originalErrorCode < 100 ? String.format("%03d", originalErrorCode) : String.valueOf(originalErrorCode);
            sb.append("-").append(errorCode);
            sb.append(")");
            errorDetails = sb.toString();
        }

		// errorDetails begins with a space, so the code reads as "message (…)".
		alertBuilder.setMessage(errorDetails != null
				? getArguments().getString(ARGS_ERROR_MESSAGE) + errorDetails
				: getArguments().getString(ARGS_ERROR_MESSAGE));

        // Ask whether the user wants to be notified when the translation is ready.
        if(notifyWhenTranslationReady) {

            // Yes marks the file as Requested and schedules a translation check only if
            // checkMetaData is set. When app notifications are off, it shows a non-cancelable
            // MessageDialogFragment instead of finishing here. That dialog's buttons then finish
            // the activity.
            alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                    if (getActivity() != null) {
                        FileEntity.setTranslationNotificationType(getActivity().getContentResolver(), fileEntity.id, fileEntity, RequestTranslationType.Requested, true, false);
                        if(callbackInfo.checkMetaData){
                            FileTranslationUpdatesService.scheduleTranslationCheck(getActivity(), MainPageActivity.class.getName(), callbackInfo);
                        }

                        boolean areNotificationsEnabled = NotificationHelper.areNotificationsEnabled(getActivity());

                        // The Toast, dismiss and finish run only when notifications are enabled,
                        // so the user is told the request was recorded before the screen closes.
                        if(!areNotificationsEnabled){
                            MessageDialogFragment errorDialog = MessageDialogFragment.newInstance(getString(R.string.enable_application_notification));
                            errorDialog.setCancelable(false);
                            errorDialog.show(getActivity().getSupportFragmentManager(), MessageDialogFragment.TAG_NOTIFICATION_ENABLE_DIALOG_FRAGMENT);
                        }
                        else{
                            Toast notificationSetForFile = Toast.makeText(getActivity(),
                                    R.string.file_error_translation_notification_requested, Toast.LENGTH_LONG);
                            notificationSetForFile.show();

                            dismiss();
                            getActivity().finish();
                        }
                    }
                }
            });

            // No records the Automatic type with the same scheduling rule and always finishes the
            // activity, without any notification check or toast.
            alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                    if (getActivity() != null) {
                        FileEntity.setTranslationNotificationType(getActivity().getContentResolver(), fileEntity.id, fileEntity, RequestTranslationType.Automatic, true, false);
                        if(callbackInfo.checkMetaData) {
                            FileTranslationUpdatesService.scheduleTranslationCheck(getActivity(), MainPageActivity.class.getName(), callbackInfo);
                        }
                        getActivity().finish();
                    }
                }
            });
        } else {
            alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                    // A default of true means instances from the first factory, which never store
                    // this key, also finish the activity on OK.
                    if (getArguments().getBoolean(ARGS_CLOSE_ACTIVITY, true)) {
                        getActivity().finish();
                    }
                }
            });
        }
		return alertBuilder.create();
	}

	/**
	 * Commits without calling the superclass show. If commit throws IllegalStateException, usually
	 * because the host has already saved its state, the dialog is simply not added instead of
	 * crashing.
	 */
	@Override
	public void show(final FragmentManager manager, final String tag) {
		final FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		try {
			ft.commit();
		} catch (IllegalStateException e) {
			// Ignored.
		}
	}
}
