/*
 * A context-menu handler that stores the viewer activity but overrides nothing. Every action
 * therefore falls through to BaseContextMenuHandler unchanged.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;

import com.evrinex.a360.ui.activities.viewer.contextmenu.BaseContextMenuHandler;
import com.evrinex.a360.ui.activities.viewer.state.StringViewerState;

/**
 * Handles the actions picked from the viewer's context menu.
 */
public final class FileContextMenu extends BaseContextMenuHandler {

    final ViewerActivity activity;

    public FileContextMenu(ViewerActivity activity, Context context, StringViewerState viewerListener) {
        super(context, viewerListener);
        this.activity = activity;
    }

}
