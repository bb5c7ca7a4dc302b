/*
 * Immutable triple of resource ids for one view cube menu entry, set in the package-private
 * constructor and read directly through its fields.
 */
package com.evrinex.a360.ui.fragments.viewer.viewcube;

/**
 * One camera view of the view cube menu: its id (the view option posted to the viewer), its
 * title and its analytics value.
 */
final class ViewCubeOption {
    final int id;
    final int titleRes;
    final int analyticsValueRes;

    ViewCubeOption(final int id, final int titleRes, final int analyticsValueRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.analyticsValueRes = analyticsValueRes;
    }
}
