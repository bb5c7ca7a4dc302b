/*
 * Opens the activity's layers panel whenever its view is clicked.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class LayersClickListener implements View.OnClickListener {
    final ViewerActivity activity;

    LayersClickListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showLayersPanel();
    }
}
