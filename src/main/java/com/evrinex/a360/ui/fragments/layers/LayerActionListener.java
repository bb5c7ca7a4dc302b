/*
 * Callbacks from a layer row: the menu opened with its anchor view, the row tapped, or the
 * visibility bulb tapped.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.view.View;

import com.evrinex.lmv.model.LmvLayerEntity;

public interface LayerActionListener {

    void onLayerSelected(LmvLayerEntity entity, View view);

    void onLayerTapped(String layerId);

    void onLayerVisibilityToggled(String layerId);
}
