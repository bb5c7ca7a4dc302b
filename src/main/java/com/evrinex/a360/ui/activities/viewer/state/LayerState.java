/*
 * Holds layer state for a viewer state object: the active layer, the isolated layer and a map of
 * layer visibility flags. Values are stored untyped; the owning ViewerStateBase casts them back
 * and judges their validity through its isValidLayer.
 */
package com.evrinex.a360.ui.activities.viewer.state;

import java.io.Serializable;
import java.util.HashMap;

public final class LayerState implements Serializable {
    final ViewerStateBase owner;

    public Object activeLayer;

    public Object isolatedLayer;

    public final HashMap layerVisibility;

    LayerState(final ViewerStateBase model) {
        owner = model;
        layerVisibility = new HashMap();
    }

    public final boolean isActiveLayerValid() {
        return owner.isValidLayer(activeLayer);
    }

    public final boolean isIsolatedLayerValid() {
        return owner.isValidLayer(isolatedLayer);
    }
}
