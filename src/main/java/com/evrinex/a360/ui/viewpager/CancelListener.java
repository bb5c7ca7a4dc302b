package com.evrinex.a360.ui.viewpager;

/**
 * Called when the auth dialog's Cancel button is pressed or the dialog is cancelled.
 */
public interface CancelListener {
    void onCancel();
}
