/*
 * List or grid layouts a ViewModeEvent can request.
 */
package com.evrinex.a360.ui.fragments.home;

public enum ViewMode {
    ChangeToGridView,
    ChangeToListView
}
