/*
 * Context-menu handler over a LongViewerState. It extends PartContextMenuHandler, makes
 * add-comment-at do nothing, and posts a layer-visibility event after the base handling hides a
 * layer.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;

import com.evrinex.a360.ui.activities.viewer.contextmenu.PartContextMenuHandler;
import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;

/**
 * Handles the actions picked from the viewer's context menu.
 */
public final class LayerContextMenu extends PartContextMenuHandler {

    final ViewerActivity activity;

    public LayerContextMenu(ViewerActivity activity, Context context, LongViewerState viewerListener) {
        super(context, viewerListener);

        this.activity = activity;
    }

    /**
     * Empty and without a super call, so picking add-comment-at from this menu has no effect at
     * all.
     */
    @Override
    public void onAddCommentAt(float[] location, String urn, long[] selectedObjects, float[] normal) {
    }

    @Override
    public void onHideLayer(long layerId, BaseEntity source) {
        super.onHideLayer(layerId, source);
        // The layer id is sent as a string and tagged with the contextual-menu origin.
        LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
    }
}
