/*
 * Callback invoked when the new-folder dialog finishes editing, online or offline.
 */
package com.evrinex.a360.ui.components.folderdialog;

public interface FolderDialogListener {
    void onFinished();
}
