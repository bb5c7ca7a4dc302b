/*
 * Extends LayerContextMenuHandler to forward menu picks to the viewer activity. Property requests
 * become showProperties calls, adding a comment at a point becomes a point-selected pin event, and
 * hiding a layer posts a layer-visibility event. Each override runs the base handler first.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;

import com.evrinex.a360.ui.activities.viewer.contextmenu.LayerContextMenuHandler;
import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;

/**
 * Handles the actions picked from the viewer's context menu.
 */
public final class PinContextMenu extends LayerContextMenuHandler {

    final ViewerActivity activity;

    public PinContextMenu(ViewerActivity activity, Context context, LongViewerState viewerListener) {
        super(context, viewerListener);

        this.activity = activity;
    }

    @Override
    public void onOpenProperties(final ViewerState state) {
        super.onOpenProperties(state);

        // The state must be a LongViewerState; its boxed ids are unboxed into a long[] for
        // showProperties.
        activity.showProperties(AppUtils.toPrimitiveLongs(((LongViewerState) state).getSelectedPartIds()));
    }

    @Override
    public void onOpenPropertiesFor(final ViewerState state, long componentId) {
        super.onOpenPropertiesFor(state, componentId);

        // Unlike the part menu, no unselect-all event is posted before a single component's
        // properties are shown.
        activity.showProperties(new long[]{componentId});
    }

    @Override
    public void onAddCommentAt(float[] location, String urn, long[] selectedObjects, float[] normal) {
        super.onAddCommentAt(location, urn, selectedObjects, normal);

        // null replaces the selected objects, so the event carries only the point, urn and normal.
        LmvViewerBus.PinEvent.FromViewer event = LmvViewerBus.PinEvent.FromViewer.createPointSelected(location, urn, null, normal);
        // Set before onEvent runs, so the activity's field already names the contextual menu
        // during that call.
        activity.sourcePanel = ViewerActionSource.ContextualMenu;
        activity.onEvent(event);
    }

    @Override
    public void onHideLayer(long layerId, BaseEntity source) {
        super.onHideLayer(layerId, source);
        LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
    }
}
