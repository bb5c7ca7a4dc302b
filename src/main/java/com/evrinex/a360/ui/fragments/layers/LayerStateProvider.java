/*
 * Per-layer visibility and selection state that LayerCellAdapter reads while binding rows.
 */
package com.evrinex.a360.ui.fragments.layers;

public interface LayerStateProvider {

    boolean isLayerVisible(final String layerId);

    boolean isLayerSelected(final String layerId);

}
