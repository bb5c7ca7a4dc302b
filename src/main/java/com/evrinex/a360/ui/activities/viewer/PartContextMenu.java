/*
 * Bridges the part context menu to the viewer activity. Property requests become showProperties
 * calls with an array of part ids, and comment requests become pin events passed directly to
 * activity.onEvent. Every override runs the PartIsolationController behaviour first. Before
 * forwarding a pin event, each comment path sets the activity's sourcePanel to ContextualMenu.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;

import com.evrinex.a360.ui.activities.viewer.contextmenu.PartIsolationController;
import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.helpers.util.AppUtils;

/**
 * Handles the actions picked from the viewer's context menu.
 */
public final class PartContextMenu extends PartIsolationController {

    final ViewerActivity activity;

    public PartContextMenu(ViewerActivity activity, Context context, LongViewerState viewerListener) {
        super(context, viewerListener);

        this.activity = activity;
    }

    @Override
    public void onOpenProperties(final ViewerState state) {
        super.onOpenProperties(state);

        // The state is cast to LongViewerState, and its boxed Long ids are unboxed into a long[]
        // for showProperties.
        activity.showProperties(
                AppUtils.toPrimitiveLongs(
                        ((LongViewerState) state).getSelectedPartIds()
                )
        );
    }

    @Override
    public void onOpenPropertiesFor(final ViewerState state, long componentId) {
        super.onOpenPropertiesFor(state, componentId);

        // Unselect everything before showing the component's properties
        LmvFragment.getEventBus().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.UnSelectAll, null));

        // The single component id is wrapped in a one-element array, the same form showProperties
        // takes for a multi-part selection.
        activity.showProperties(new long[]{componentId});
    }

    @Override
    public void onAddCommentAt(float[] point, String urn, long[] selectedPartIds, float[] normal) {
        super.onAddCommentAt(point, urn, selectedPartIds, normal);

        // The selected part ids travel inside the point-selected event together with the point,
        // urn and normal.
        LmvViewerBus.PinEvent.FromViewer event = LmvViewerBus.PinEvent.FromViewer.createPointSelected(point, urn, selectedPartIds, normal);
        // Assigned before onEvent is called, so the field already holds ContextualMenu while that
        // call runs.
        activity.sourcePanel = ViewerActionSource.ContextualMenu;
        activity.onEvent(event);
    }

    @Override
    public void onAddComment(long id) {
        super.onAddComment(id);

        // An object-selected event carries only the part id, with no location or normal.
        LmvViewerBus.PinEvent.FromViewer event = LmvViewerBus.PinEvent.FromViewer.createObjectSelected(id);
        activity.sourcePanel = ViewerActionSource.ContextualMenu;
        activity.onEvent(event);
    }
}
