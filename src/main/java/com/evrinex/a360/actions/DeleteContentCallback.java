/*
 * Wraps the ServiceCallback of a delete. Each result is first forwarded to an optional delegate,
 * and then, if a context is present, a long toast reports the outcome. Flags fixed at construction
 * pick the message: offline and deleteLocal choose between the offline failure texts, and isFile
 * chooses file or folder wording.
 */
package com.evrinex.a360.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.model.errors.ErrorEnum;

/**
 * Delete callback, which forwards the results to a delegate and shows a toast with the outcome.
 */
public final class DeleteContentCallback implements ServiceCallback {
    /**
     * May be null; forwarding is then skipped, but the toast still shows.
     */
    final ServiceCallback delegate;
    final Context context;

    final boolean isFile;
    /**
     * When true, every failure uses an offline message, whatever the error code.
     */
    final boolean offline;
    final boolean deleteLocal;


    public DeleteContentCallback(ServiceCallback delegate,
                                 Context context,
                                 boolean isFile,
                                 boolean offline,
                                 boolean deleteLocal)
    {
        this.delegate = delegate;
        this.context = context;
        this.isFile = isFile;
        this.offline = offline;
        this.deleteLocal = deleteLocal;
    }

    @Override
    public final void onServiceFailure(int errorCode, String errorMsg) {
        // Forward the callback to the delegate
        if (delegate != null) {
            // The delegate is called before the toast, so it is notified even when context is
            // null.
            delegate.onServiceFailure(errorCode, errorMsg);
        }

        if(context != null) {
            int messageRes;
            if(offline) {
                // Set the string depending if also deleting local
                if(deleteLocal) {
                    messageRes = R.string.delete_content_storage_failed_from_offline_delete_local;
                } else {
                    messageRes = R.string.delete_content_storage_failed_from_offline;
                }
            } else {
                // Online failures map by error code. File or folder not found each get their own
                // text, whatever isFile says. Not accessible gets a permission text and anything
                // else a generic failure text, both worded by isFile. Example: FolderNotFound with
                // isFile true still shows the folder-not-found message.
                if (errorCode == ErrorEnum.FileNotFound.getErrorCode()) {
                    messageRes = R.string.delete_content_storage_file_not_found_response;
                } else if (errorCode == ErrorEnum.FolderNotFound.getErrorCode()) {
                    messageRes = R.string.delete_content_storage_folder_not_found_response;
                } else if (errorCode == ErrorEnum.FileNotAccessible.getErrorCode()) {
                    if (isFile) {
                        messageRes = R.string.delete_content_storage_no_permissions_to_delete_file_response;
                    } else {
                        messageRes = R.string.delete_content_storage_no_permissions_to_delete_folder_response;
                    }
                } else {
                    if (isFile) {
                        messageRes = R.string.delete_content_storage_failed_to_delete_file_response;
                    } else {
                        messageRes = R.string.delete_content_storage_failed_to_delete_folder_response;
                    }
                }
            }
            Toast.makeText(context, context.getString(messageRes), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onServiceSuccess(Bundle data) {
        // Forward the callback to the delegate
        if (delegate != null) {
            delegate.onServiceSuccess(data);
        }

        if(context != null) {
            // Pop a new toast informing the user that the operation was successful
            String actionCompletedString = context.getString(isFile ? R.string.delete_content_storage_file_action_completed : R.string.delete_content_storage_folder_action_completed);
            Toast.makeText(context, actionCompletedString, Toast.LENGTH_LONG).show();
        }
    }
}
