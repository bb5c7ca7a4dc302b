/*
 * Extends the base context-menu handler so that isolate, show-all, properties and hide actions
 * also update the activity's menu state, and most of them refresh its sheet objects. Each override
 * calls super first, so the base behaviour always runs before these additions. The selected part
 * ids are read from the viewer view's listener, cast to StringViewerState, and only the first id
 * is used.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.contextmenu.BaseContextMenuHandler;
import com.evrinex.a360.ui.activities.viewer.state.StringViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;

/**
 * Handles the actions picked from the viewer's context menu.
 */
public final class ComponentContextMenu extends BaseContextMenuHandler {

    final ViewerActivity activity;

    public ComponentContextMenu(ViewerActivity activity, Context context, StringViewerState viewerListener) {
        super(context, viewerListener);
        this.activity = activity;
    }

    @Override
    public void onIsolatePart() {
        super.onIsolatePart();
        // This expects the listener to be a StringViewerState holding at least one selected id,
        // because only parts[0] is read.
        String[] parts = ((StringViewerState) activity.viewerView.getViewerListener()).getSelectedPartIds();
        activity.viewerView.getMenuState().showTitle(parts[0]);

        activity.refreshSheetObjects();
    }

    @Override
    public void onShowAll(int selectionFlag) {
        super.onShowAll(selectionFlag);
        // Show-all stops the menu state instead of showing a title, then refreshes the sheet
        // objects like the other actions do.
        activity.viewerView.getMenuState().onStop();
        activity.refreshSheetObjects();
    }

    @Override
    public void onOpenProperties(final ViewerState state) {
        super.onOpenProperties(state);

        final String parts[] = ((StringViewerState) activity.viewerView.getViewerListener()).getSelectedPartIds();
        // The contextual-menu analytics string is passed along so the count is recorded against
        // that source.
        activity.viewerView.getMenuState().showCount(parts[0], R.string.analytics_value_source_contextual_menu);
    }

    @Override
    public void onHidePart() {
        super.onHidePart();

        final String parts[] = ((StringViewerState) activity.viewerView.getViewerListener()).getSelectedPartIds();
        // The first selected part is flagged false, then the sheet objects are refreshed so the
        // view reflects the change.
        activity.viewerView.getMenuState().setFlag(parts[0], false);
        activity.refreshSheetObjects();
    }
}
