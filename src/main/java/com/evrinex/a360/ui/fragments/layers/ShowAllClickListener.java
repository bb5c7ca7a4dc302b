/*
 * Handles a click on the show-all control. It logs an analytics event marked as coming from the
 * list, then asks the owning LmvLayerFragment to show all layers.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.LayersAnalytics;

final class ShowAllClickListener implements View.OnClickListener {
    final LmvLayerFragment lmvLayerFragment;

    ShowAllClickListener(final LmvLayerFragment lmvLayerFragment) {
        this.lmvLayerFragment = lmvLayerFragment;
    }

    @Override
    public void onClick(View v) {
        LayersAnalytics.trackShowAllLayers(lmvLayerFragment.getActivity(), R.string.analytics_value_source_list);
        LmvLayerFragment.showAllLayers(lmvLayerFragment);
    }
}
