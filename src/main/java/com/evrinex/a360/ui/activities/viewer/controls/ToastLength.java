/*
 * Maps the two Toast durations to a typed choice; ViewerToaster passes its duration to
 * Toast.makeText.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

import android.widget.Toast;

public enum ToastLength {
    LONG(Toast.LENGTH_LONG),
    SHORT(Toast.LENGTH_SHORT);

    int duration;

    ToastLength(final int duration) {
        this.duration = duration;
    }
}
