package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

/**
 * Callbacks from the viewer section UI, keyed by section id or part id.
 */
public interface ViewerUiCallback {
    void onSectionViewAttached(int sectionId, View view);
    void onSectionSelected(int sectionId);
    void onItemShown(int partId);
    void onItemHidden(int partId);
}
