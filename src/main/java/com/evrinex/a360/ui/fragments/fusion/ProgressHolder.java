/*
 * Wraps the progress view that is handed to FusionJsBridge.
 */
package com.evrinex.a360.ui.fragments.fusion;

import android.view.View;

public final class ProgressHolder {

    private final View view;

    public ProgressHolder(View view) {
        this.view = view;
    }
}
