/*
 * Turns context menu actions into part and layer events for the 3D viewer. Isolate and hide post a
 * PartIsolationEvent or PartVisibilityEvent on LmvFragment's event bus, carrying the selected part
 * ids as a primitive long array. The layer methods post the same layer events as the layer
 * handler. Every override is final and ends with the base method's toast and tracking. Ids are
 * read from the viewer state when the action fires, so they reflect the selection at that moment.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.content.Context;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.a360.utils.LayersAnalytics;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions.AllLayerVisibilityEvent;
import com.evrinex.lmv.model.Events.LmvInteractions.LayerVisibilityEvent;
import com.evrinex.lmv.model.Events.LmvInteractions.PartIsolationEvent;
import com.evrinex.lmv.model.Events.LmvInteractions.PartVisibilityEvent;
import com.evrinex.lmv.ui.fragments.LmvFragment;

public abstract class PartContextMenuHandler extends BaseContextMenuHandler {

    public PartContextMenuHandler(Context context, LongViewerState viewerState) {
        super(context, viewerState);
    }

    @Override
    public final void onIsolatePart() {
        // The cast holds because the constructor accepts only a LongViewerState.
        Long[] parts = ((LongViewerState) viewerState).getSelectedPartIds();

        LmvFragment.getEventBus().post(new PartIsolationEvent(EventOrigin.ContextualMenu, PartIsolationEvent.ACTION.PartIsolation,
                AppUtils.toPrimitiveLongs(parts)));

        super.onIsolatePart();
    }

    @Override
    public final void onShowAll(@ShowAllMode int mode) {

        // Uses every part rather than only the selected ones, and also shows all layers, so one
        // show-all covers both parts and layers.
        Long[] parts = ((LongViewerState) viewerState).getAllParts();
        // Uses the ShowAll action with the full part list.
        PartVisibilityEvent visibilityEvent = new PartVisibilityEvent(EventOrigin.ContextualMenu, PartVisibilityEvent.ACTION.ShowAll,
                AppUtils.toPrimitiveLongs(parts));
        LmvFragment.getEventBus().post(visibilityEvent);
        // After the parts are shown, all layers are shown as well.
        AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.ContextualMenu);
        LayersAnalytics.trackShowAllLayers(context, R.string.analytics_value_source_contextual_menu);

        super.onShowAll(mode);
    }

    @Override
    public final void onIsolateLayer(long layerId) {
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
        // Hides only the selected parts, in contrast to show all, which covers every part.
        Long[] parts = ((LongViewerState) viewerState).getSelectedPartIds();
        LmvFragment.getEventBus().post(new PartVisibilityEvent(EventOrigin.ContextualMenu, PartVisibilityEvent.ACTION.HidePart,
                AppUtils.toPrimitiveLongs(parts)));

        super.onHidePart();
    }
}
