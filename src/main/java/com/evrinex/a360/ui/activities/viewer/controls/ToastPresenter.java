/*
 * Shows a short message, given as a string resource id or as text, with a chosen length.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

public interface ToastPresenter {

    void showToast(final int stringRes, final ToastLength length);

    void showToast(final String text, final ToastLength length);
}
