/*
 * Two-tab pager for one project folder: a data tab showing the folder's storage and an activity
 * tab for the project. The folder arrives in the arguments under ARG_KEYS_FOLDER and is kept
 * across recreation through the saved state. It drives every page, the invite menu item and the
 * pager setup. Until a folder is known, the pager is not built and a loading indicator shows
 * instead. Selecting a page logs a screen analytics event with project scope.
 */
package com.evrinex.a360.ui.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.ui.fragments.activities2.ProjectActivitiesFragment;
import com.evrinex.a360.ui.fragments.invite.InviteSource;
import com.evrinex.a360.ui.fragments.storage.StorageFragmentType;
import com.evrinex.a360.ui.fragments.storage.StorageManagerFragment;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.a360.ui.fragments.viewpager.TabbedViewPagerFragment;
import com.evrinex.sdk.model.entities.FolderEntity;

import java.util.Map;

public final class ProjectHomeFragment extends TabbedViewPagerFragment {

    /**
     * Saved-state key, separate from the argument key; onCreate checks saved state first.
     */
    private static final String BUNDLE_KEYS_FOLDER =
            "com.evrinex.a360.ui.fragments.home.ProjectHomeFragment.SAVED_INSTANCE_STATE_FOLDER_ENTITY";

    /**
     * Must match the key HomeFragment uses when it builds this fragment's arguments.
     */
    private static final String ARG_KEYS_FOLDER =
            "com.evrinex.a360.ui.fragments.home.ProjectHomeFragment.ARG_FOLDER_ENTITY";

    private final int[] tabTitles = { R.string.component_tabswitcher_tab_item_data,
                                R.string.component_tabswitcher_tab_item_activity };

    /**
     * Null only if neither source held a folder; the pages, pager and menu then fall back to empty
     * pages or a loading state.
     */
    private FolderEntity folder;

    @Override
    public final int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_home;
    }

    @Override
    protected final void onPageSelected(int position) {
        Map<String, String> args = new ArrayMap<>();
        // Project scope separates these events from the hub pager's, which log the same event
        // names.
        args.put(getString(R.string.analytics_key_scope), getString(R.string.analytics_value_scope_project));

        int stringId;
        switch (position) {
            case 0:
                stringId = R.string.analytics_event_name_screen_data;
                break;
            case 1:
                stringId = R.string.analytics_event_name_screen_activity;
                break;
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
        BaseFragment frag = null;
        String folderId;
        switch (position) {
            case 0: // data tab
                // Without a folder, both tabs return null instead of a page.
                if (folder != null) {
                    frag = StorageManagerFragment.newInstance(StorageFragmentType.ViewPagerStorageFragment, folder);
                }
                break;
            case 1: // activity tab
                if (folder != null) {
                    folderId = folder.id;
                    ProjectActivitiesFragment activities = new ProjectActivitiesFragment();
                    frag = activities;
                    Bundle args = new Bundle();
                    // The activity fragment is keyed by the project folder's own id.
                    args.putString("ARGS_PROJECT_ID", folderId);
                    activities.setArguments(args);
                }
            default:
                break;
        }
        return frag;
    }

    @Override
    protected final void setupPager() {
        // Skips building the pager when folder is null, so createFragment is never asked for pages
        // it cannot fill; the loading indicator stays visible.
        if (folder != null) {
            super.setupPager();
            setLoadingVisible(false);
        } else {
            setLoadingVisible(true);
        }
    }

    @Override
    protected final int getPageCount() {
        return tabTitles.length;
    }

    @Override
    protected String getPageTitle(int position) {
        return getActivity() != null ? getActivity().getString(tabTitles[position]) : null;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_fragment_project_view_pager;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Saved state wins over arguments, so a recreated fragment uses the folder it saved. A
        // fresh instance needs arguments set, since getArguments otherwise returns null.
        if (state != null) {
            folder = (FolderEntity)state.getSerializable(BUNDLE_KEYS_FOLDER);
        } else {
            folder = (FolderEntity)getArguments().getSerializable(ARG_KEYS_FOLDER);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem inviteItem = menu.findItem(R.id.menu_action_invite);
        // Enabled whenever a folder is present, but visible only when the folder allows inviting.
        inviteItem.setEnabled(folder != null);
        if (folder != null && folder.canInviteToProject()) {
            inviteItem.setVisible(true);
        } else {
            inviteItem.setVisible(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_invite:
                isHandled = false;
                // The item is hidden without a folder, and this branch relies on that for
                // folder.id.
                AppActions.showInviteToProjectDialog(getActivity(), folder.id, InviteSource.QuickActions);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /*
     * LIFECYCLE MANAGEMENT
     */

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stored here so onCreate can restore it after recreation.
        state.putSerializable(BUNDLE_KEYS_FOLDER, folder);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered from onStart to onStop, a wider window than HomeFragment's resume-to-pause
        // registration.
        HomeBus.getInstance().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        HomeBus.getInstance().unregister(this);
    }

}
