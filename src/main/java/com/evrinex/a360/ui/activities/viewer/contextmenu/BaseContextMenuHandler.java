/*
 * Supplies the shared ending of the context menu actions. Most actions show a short toast near the
 * top of the screen, then log an analytics event through either trackContextualMenu or
 * trackActionMenu, depending on the action. The properties and add-comment actions skip the toast
 * and only log. Subclasses override the visibility actions, post their own events, then call these
 * super methods so the toast and tracking still run. The context and viewer state passed to the
 * constructor are kept in package-private fields that subclasses read directly.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.a360.utils.ViewerMenuAnalytics;
import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * Default implementations for context menu call backs.
 */
public abstract class BaseContextMenuHandler implements ContextMenuCallback {

    /**
     * Used for every toast, resource lookup and analytics call, so it must be non-null; showToast
     * calls getResources on it.
     */
    Context context;

    /**
     * Held for subclasses, which cast it to LongViewerState to read the active layer or the part
     * ids when an action fires.
     */
    ViewerStateBase viewerState;

    public BaseContextMenuHandler(Context context, ViewerStateBase viewerState) {
        this.context = context;
        this.viewerState = viewerState;
    }

    /**
     * Moves the toast to the top of the screen, pushed down by the toast_top_offset dimension in
     * pixels for the current display.
     */
    private void showToast(int resource) {
        Toast toast = Toast.makeText(this.context, resource, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, this.context.getResources().getDimensionPixelSize(R.dimen.toast_top_offset));
        toast.show();
    }

    @Override
    public void onIsolatePart() {
        showToast(R.string.contextual_menu_isolate);
        ViewerMenuAnalytics.trackContextualMenu(this.context, R.string.analytics_value_contextual_menu_isolate);
    }

    @Override
    public void onShowAll(@ShowAllMode int mode) {
        showToast(R.string.contextual_menu_show_all);
        // The toast is already shown before this check, so mode 0 still shows it but logs nothing.
        // LAYER is logged with the contextual-menu tracker and PART with the action-menu tracker.
        if (mode == 0) {
            // Undefined.
        } else if (mode == ShowAllMode.LAYER) {
            ViewerMenuAnalytics.trackContextualMenu(this.context, R.string.analytics_value_contextual_menu_show_all);
        } else if (mode == ShowAllMode.PART) {
            ViewerMenuAnalytics.trackActionMenu(this.context, R.string.analytics_value_contextual_menu_show_all);
        }
    }

    @Override
    public void onIsolateLayer(long layerId) {
        showToast(R.string.contextual_menu_isolate);
        ViewerMenuAnalytics.trackActionMenu(this.context, R.string.analytics_value_contextual_menu_isolate);
    }

    @Override
    public void onShowLayer(long layerId, BaseEntity entity) {
        showToast(R.string.contextual_menu_show);
        ViewerMenuAnalytics.trackActionMenu(this.context, R.string.analytics_value_contextual_menu_show);
    }

    @Override
    public void onOpenProperties(ViewerState state) {
        // Only logs, with no toast; the subclass that implements the actual properties display
        // supplies that behaviour.
        ViewerMenuAnalytics.trackContextualMenu(this.context, R.string.analytics_value_contextual_menu_properties);
    }

    @Override
    public void onOpenPropertiesFor(ViewerState state, long layerId) {
        ViewerMenuAnalytics.trackActionMenu(this.context, R.string.analytics_value_contextual_menu_properties);
    }

    @Override
    public void onAddCommentAt(float[] position, String normal, long[] selectedPartIds,
            float[] rotationQuaternion) {
        ViewerMenuAnalytics
                .trackContextualMenu(this.context, R.string.analytics_value_contextual_menu_add_comment);
    }

    @Override
    public void onHidePart() {
        showToast(R.string.contextual_menu_hide);
        ViewerMenuAnalytics.trackContextualMenu(this.context, R.string.analytics_value_contextual_menu_hide);
    }

    @Override
    public void onAddComment(long layerId) {
        ViewerMenuAnalytics
                .trackActionMenu(this.context, R.string.analytics_value_contextual_menu_add_comment);
    }

    @Override
    public void onHideLayer(long layerId, BaseEntity entity) {
        showToast(R.string.contextual_menu_hide);
        ViewerMenuAnalytics.trackActionMenu(this.context, R.string.analytics_value_contextual_menu_hide);
    }
}
