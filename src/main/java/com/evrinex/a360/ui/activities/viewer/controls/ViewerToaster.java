/*
 * Shows toasts for the viewer activity, building each from a string resource or from text and
 * pinning it to the top of the screen before display.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

import android.view.Gravity;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;

public final class ViewerToaster implements ToastPresenter {

    private ViewerActivity activity;

    public ViewerToaster(final ViewerActivity activity) {
        this.activity = activity;
    }

    private void displayToast(Toast toast) {
        // Centred horizontally with no x offset and pushed down by the toast_top_offset dimension,
        // so every toast from this class appears at the same spot near the top.
        toast.setGravity(Gravity.TOP, 0, activity.getResources().getDimensionPixelSize(R.dimen.toast_top_offset));
        toast.show();
    }

    @Override
    public final void showToast(int messageId, ToastLength length) {
        Toast mtoast = Toast.makeText(activity, messageId, length.duration);
        displayToast(mtoast);
    }

    @Override
    public final void showToast(String message, ToastLength length) {
        Toast mToast = Toast.makeText(activity, message, length.duration);
        displayToast(mToast);
    }
}
