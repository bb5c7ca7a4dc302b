package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

/**
 * Callbacks from the viewer section UI, keyed by section id or part id. The parts tree rows
 * (PartViewHolder) report by adapter position; the section callbacks are not used by them.
 */
public interface ViewerUiCallback {
    default void onSectionViewAttached(int sectionId, View view) {
    }

    default void onSectionSelected(int sectionId) {
    }

    default void onItemShown(int partId) {
    }

    default void onItemHidden(int partId) {
    }

    void onItemClicked(int position);

    void onExpandToggled(int position);

    void onMenuClicked(int position, View anchor);

    void onVisibilityToggled(int position);
}
