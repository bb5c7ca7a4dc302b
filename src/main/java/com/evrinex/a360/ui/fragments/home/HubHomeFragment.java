/*
 * Two-tab pager for the hub-level home screen: a data tab showing storage from the root and an
 * activity tab for the signed-in user. TabbedViewPagerFragment drives it through the overridden
 * hooks. It takes the page count and titles from tabTitles and builds each page on demand in
 * createFragment. Selecting a page logs a screen analytics event with hub scope.
 */
package com.evrinex.a360.ui.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.NavigationTab;
import com.evrinex.a360.ui.fragments.activities2.UserActivitiesFragment;
import com.evrinex.a360.ui.fragments.recent.RecentFilesEmptyFragment;
import com.evrinex.a360.ui.fragments.storage.OfflineStorageFragment;
import com.evrinex.a360.ui.fragments.storage.StorageFragmentType;
import com.evrinex.a360.ui.fragments.storage.StorageManagerFragment;
import com.evrinex.a360.ui.fragments.storage.UploadsNavigatorFragment;
import com.evrinex.a360.ui.fragments.viewpager.TabbedViewPagerFragment;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.sdk.UserSession;

import java.util.Map;

public final class HubHomeFragment extends TabbedViewPagerFragment {

    /**
     * The page count comes from this array's length, so only its two entries become pages: index 0
     * is data, 1 is activity.
     */
    private final int[] tabTitles = { NavigationTab.Home.titleResId,
            R.string.component_tabswitcher_tab_item_activity };

    @Override
    protected final void onPageSelected(int position) {
        // The scope parameter marks these events as hub-level, which separates them from the
        // project pager's events of the same names.
        Map<String, String> args = new ArrayMap<>();
        args.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_hub));

        int stringId;
        switch (position) {
            case 0:
                stringId = R.string.analytics_event_name_screen_data;
                break;
            case 1:
                stringId = R.string.analytics_event_name_screen_activity;
                break;
            // Any position other than 0 or 1 returns without logging.
            default:
                return;
        }
        Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, getString(stringId), args);
    }

    @Override
    protected void onPageChanged(int position) {
        switch (position) {
        }
    }

    @Override
    protected Fragment createFragment(int position) {
        // Stays null for positions without a case.
        BaseFragment frag = null;
        switch (position) {
            case 0: // data tab, rooted at the hub's storage
                frag = StorageManagerFragment.newInstance(StorageFragmentType.ViewPagerStorageFragment, "A360_Android_root_storage_ID", null, null, null, null);
                break;
            case 1: // activity tab
                // Requires account info in the session; the user id is passed to the activity
                // fragment under ARGS_USER_ID.
                String userId = UserSession.getInstance().getAccountInfo().userInfo.id;
                UserActivitiesFragment activities = new UserActivitiesFragment();
                frag = activities;
                Bundle args = new Bundle();
                args.putString("ARGS_USER_ID", userId);
                activities.setArguments(args);
                break;
            case 2:
                frag = new OfflineStorageFragment();
                break;
            case 3:
                frag = new RecentFilesEmptyFragment();
                break;
            case 4:
                frag = new UploadsNavigatorFragment();
                break;
            default:
                break;
        }
        return frag;
    }

    @Override
    protected final int getPageCount() {
        return tabTitles.length;
    }

    @Override
    protected String getPageTitle(int position) {
        // Returns null while detached, because the title resource is read through the activity;
        // for example, position 1 gives the activity tab's title.
        return getActivity() != null ? getActivity().getString(tabTitles[position]) : null;
    }

    @Override
    public final int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_home;
    }

}
