/*
 * Defines the five navigation tabs. Each tab carries a title string, idle and pressed icons, and
 * the view id of its drawer menu action. Tabs can be turned into drawer menu items, and a clicked
 * view id can be mapped back to its tab.
 */
package com.evrinex.a360.ui.activities.main;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.drawer.menu.NavigationMenuItem;
import com.evrinex.a360.utils.ProductType;

public enum NavigationTab {
    /**
     * The Home title uses the projects string when "A360" equals the name of ProductType.Fusion,
     * and the data string otherwise.
     */
    Home("A360".equals(ProductType.Fusion.name()) ? R.string.component_tabswitcher_tab_item_projects : R.string.component_tabswitcher_tab_item_data, R.drawable.ic_menu_home_idle, R.drawable.ic_menu_home_pressed, R.id.component_navigation_menu_action_item_home),
    Connect(R.string.component_tabswitcher_tab_item_cloud_storage, R.drawable.ic_menu_cloud_connect_idle, R.drawable.ic_menu_cloud_connect_pressed, R.id.component_navigation_menu_action_item_connect),
    Recent(R.string.component_tabswitcher_tab_item_recents, R.drawable.ic_menu_recent_idle, R.drawable.ic_menu_recent_pressed, R.id.component_navigation_menu_action_item_recents),
    Offline(R.string.component_tabswitcher_tab_item_offline, R.drawable.ic_menu_offline_idle, R.drawable.ic_menu_offline_pressed, R.id.component_navigation_menu_action_item_offline),
    Uploads(R.string.component_tabswitcher_tab_item_uploads, R.drawable.ic_menu_upload_idle, R.drawable.ic_menu_upload_pressed, R.id.component_navigation_menu_action_item_uploads);

    public final int titleResId;
    private final int iconIdleResId;
    private final int iconPressedResId;
    /**
     * Package-private so that fromViewId and this package can match clicked drawer views to tabs.
     */
    final int viewId;

    NavigationTab(final int titleResId, final int iconIdleResId, final int iconPressedResId, final int viewId) {
        this.titleResId = titleResId;
        this.iconIdleResId = iconIdleResId;
        this.iconPressedResId = iconPressedResId;
        this.viewId = viewId;
    }

    /**
     * Passes the same four resource ids straight through, so each drawer entry mirrors its tab
     * exactly.
     */
    public final NavigationMenuItem toDrawerItem() {
        return new NavigationMenuItem(titleResId, iconIdleResId, iconPressedResId, viewId);
    }

    /**
     * Scans the tabs in declaration order and returns the first whose viewId matches.
     */
    public static NavigationTab fromViewId(final int viewId) {
        for (final NavigationTab tab : NavigationTab.values()) {
            if (tab.viewId == viewId) {
                return tab;
            }
        }
        // Unmatched ids fall back to Home, so callers never receive null.
        return NavigationTab.Home;
    }
}
