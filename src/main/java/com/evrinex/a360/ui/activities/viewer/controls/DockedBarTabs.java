/*
 * Looks up the viewer's docked-bar tab views once in the constructor, hooks each to the activity's
 * docked-bar listener, and afterwards switches their selected, visible and clickable states by tab
 * id. selectTab and setTabStripVisible map a ViewerTab constant to the stored view, and
 * setTabVisibility also shows or hides the matching drawer tab strip, which it looks up from the
 * activity. The buttons list holds the views that selection and clickability act on and is filled
 * once at construction.
 */
package com.evrinex.a360.ui.activities.viewer.controls;

import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;

import java.util.ArrayList;

public final class DockedBarTabs {

    private View sheetsTab;
    public View layersTab;
    private View partsTab;
    private View commentsTab;
    private View propertiesTab;

    /**
     * Holds the sheets, parts, layers and properties tabs found in the layout, in that order; the
     * comments tab gets a listener but is not added, so the loops in selectTab and
     * setTabsClickable leave it untouched.
     */
    public ArrayList<View> buttons = new ArrayList<View>();

    private ViewerActivity activity;

    public DockedBarTabs(final ViewerActivity activity) {
        this.activity = activity;
        sheetsTab = activity.findViewById(R.id.viewer_docked_bar_sheets);
        activity.assignButtonToDockedBarListener(sheetsTab);

        layersTab = activity.findViewById(R.id.viewer_docked_bar_layers);
        activity.assignButtonToDockedBarListener(layersTab);

        partsTab = activity.findViewById(R.id.viewer_docked_bar_parts);
        activity.assignButtonToDockedBarListener(partsTab);

        commentsTab = activity.findViewById(R.id.viewer_docked_bar_comments);
        activity.assignButtonToDockedBarListener(commentsTab);

        propertiesTab = activity.findViewById(R.id.viewer_docked_bar_properties);
        activity.assignButtonToDockedBarListener(propertiesTab);

        // A view missing from the current layout comes back null from findViewById and is left out
        // here, so loops over buttons need no null check.
        if (sheetsTab != null) {
            buttons.add(sheetsTab);
        }
        if (partsTab != null) {
            buttons.add(partsTab);
        }
        if (layersTab != null) {
            buttons.add(layersTab);
        }
        if (propertiesTab != null) {
            buttons.add(propertiesTab);
        }
    }

    private void setTabVisibility(final boolean visible, final View tab, final int tabStripId) {
        // GONE rather than INVISIBLE, so a hidden tab and its strip give up their layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (tab != null) {
            tab.setVisibility(visibility);
        }

        // The strip is looked up on every call rather than cached, and a layout without it is
        // skipped.
        final View tabsStrip = activity.findViewById(tabStripId);
        if (tabsStrip != null) {
            tabsStrip.setVisibility(visibility);
        }
    }

    public final void selectTab(final int tabId) {
        View tabView = null;
        if (tabId == ViewerTab.SHEETS) {
            tabView = sheetsTab;
        } else if (tabId == ViewerTab.LAYERS) {
            tabView = layersTab;
        } else if (tabId == ViewerTab.PARTS) {
            tabView = partsTab;
        } else if (tabId == ViewerTab.COMMENTS) {
            tabView = commentsTab;
        } else if (tabId == ViewerTab.PROPERTIES) {
            tabView = propertiesTab;
        }
        // An unknown id, or a tab absent from the layout, changes nothing.
        if (tabView != null) {
            for (View button : buttons) {
                // Works as a toggle: the chosen tab flips its own selected flag and every other
                // button is cleared, so selecting an already selected tab leaves no tab selected.
                button.setSelected(tabView.equals(button) && !button.isSelected());
            }
        }
    }

    public final void setTabStripVisible(final int tabId, final boolean shown) {
        if (tabId == ViewerTab.SHEETS) {
            setTabVisibility(shown, sheetsTab, R.id.viewer_drawer_tabs_strip_sheets);
        } else if (tabId == ViewerTab.LAYERS) {
            setTabVisibility(shown, layersTab, R.id.viewer_drawer_tabs_strip_layers);
        } else if (tabId == ViewerTab.PARTS) {
            setTabVisibility(shown, partsTab, R.id.viewer_drawer_tabs_strip_parts);
        } else if (tabId == ViewerTab.COMMENTS) {
            setTabVisibility(shown, commentsTab, R.id.viewer_drawer_tabs_strip_comments);
        } else if (tabId == ViewerTab.PROPERTIES) {
            setTabVisibility(shown, propertiesTab, R.id.viewer_drawer_tabs_strip_properties);
        }
    }

    public final void setTabsClickable(final boolean clickable) {
        for (View button : buttons) {
            button.setClickable(clickable);
        }
    }
}
