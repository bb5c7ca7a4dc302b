/*
 * Widens a dialog's window to a fixed tablet width when the is_phone resource flag is false.
 */
package com.evrinex.a360.utils;

import android.app.Dialog;
import android.view.WindowManager;

import com.evrinex.a360.R;

public final class DialogUtils {

    public static void resizeForTablet(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        boolean isPhone = dialog.getContext().getResources()
                .getBoolean(R.bool.is_phone);
        if (!isPhone) {
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            int size = dialog.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.tablet_dialog_size);
            // Only the width changes, in pixels; setAttributes applies the edited parameters to
            // the window.
            lp.width = size;
            dialog.getWindow()
                    .setAttributes(lp);
        }
    }
}
