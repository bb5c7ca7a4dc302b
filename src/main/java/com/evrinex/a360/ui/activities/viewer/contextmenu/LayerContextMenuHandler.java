/*
 * Turns context menu actions into layer visibility changes. Each override posts a
 * LayerVisibilityEvent or AllLayerVisibilityEvent with the contextual menu as origin and logs a
 * layer analytics event. It then calls the base method for the toast and menu tracking. The
 * overrides are final, so concrete subclasses can supply only the remaining properties and comment
 * callbacks.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.content.Context;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.utils.LayersAnalytics;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions.AllLayerVisibilityEvent;
import com.evrinex.lmv.model.Events.LmvInteractions.LayerVisibilityEvent;

public abstract class LayerContextMenuHandler extends BaseContextMenuHandler {

    public LayerContextMenuHandler(Context context, LongViewerState viewerState) {
        super(context, viewerState);
    }

    @Override
    public final void onIsolatePart() {
        // The cast holds because the constructor accepts only a LongViewerState. A null active
        // layer becomes the string "null" in String.valueOf.
        Long layerId = ((LongViewerState) viewerState).getActiveLayer();

        LayerVisibilityEvent.postIsolateLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
        LayersAnalytics.trackIsolateLayers(context, R.string.analytics_value_source_contextual_menu);

        super.onIsolatePart();
    }

    @Override
    public final void onShowAll(@ShowAllMode int mode) {
        AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.ContextualMenu);
        LayersAnalytics.trackShowAllLayers(context, R.string.analytics_value_source_contextual_menu);

        super.onShowAll(mode);
    }

    @Override
    public final void onIsolateLayer(long layerId) {
        // Posts before tracking and before the base toast, so the event goes out even if a later
        // step fails.
        LayerVisibilityEvent.postIsolateLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
        LayersAnalytics.trackIsolateLayers(context, R.string.analytics_value_source_contextual_menu);

        super.onIsolateLayer(layerId);
    }

    @Override
    public final void onShowLayer(long layerId, BaseEntity entity) {
        LayerVisibilityEvent.postShowLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
        LayersAnalytics.trackToggleLayers(context, false, R.string.analytics_value_source_contextual_menu);

        super.onShowLayer(layerId, entity);
    }

    @Override
    public final void onHidePart() {
        Long layerId = ((LongViewerState) viewerState).getActiveLayer();
        LayerVisibilityEvent.postHideLayer(EventOrigin.ContextualMenu, String.valueOf(layerId));
        // Both hide and show pass false to trackToggleLayers.
        LayersAnalytics.trackToggleLayers(context, false, R.string.analytics_value_source_contextual_menu);

        super.onHidePart();
    }
}
