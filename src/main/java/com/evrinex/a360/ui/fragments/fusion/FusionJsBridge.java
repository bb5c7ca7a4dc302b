/*
 * Registered with the WebView as a JavaScript interface by FusionAnimationFragment, and keeps the
 * context and progress holder it was built with.
 */
package com.evrinex.a360.ui.fragments.fusion;

import android.content.Context;

public final class FusionJsBridge {

    private final Context context;
    private final ProgressHolder progressHolder;

    public FusionJsBridge(Context context, ProgressHolder progressHolder) {
        this.context = context;
        this.progressHolder = progressHolder;
    }
}
