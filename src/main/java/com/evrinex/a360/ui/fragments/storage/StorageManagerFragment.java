/*
 * Hosts one child navigator in R.id.storage_fragment_container. The factories store a
 * StorageFragmentType code and folder details in the arguments. On first creation, onCreateView
 * turns them into a child through createNavigatorFragment, and showNavigator later pushes folder
 * lists onto the child back stack. The options menu shows only the toggle for the view style not
 * in use and hides search for Buzzsaw sources. Choosing a toggle hands the switch to HomeBus.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.fragments.recent.RecentFilesEmptyFragment;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

import java.io.Serializable;

/***
 * Hosts one of the storage navigator fragments, chosen by {@link StorageFragmentType}.
 */
public final class StorageManagerFragment extends BaseFragment {

    private static final String ROOT_ID = "ROOT_ID";
    private static final String ROOT_FOLDER_ID = "ROOT_FOLDER_ID";
    private static final String ACTION_BAR_TITLE = "ACTION_BAR_TITLE";
    private static final String FOLDER_EXTERNAL_SITE = "FOLDER_EXTERNAL_SITE";
    private static final String FRAGMENT_TYPE_CODE = "FRAGMENT_TYPE_CODE";
    private static final String STORAGE_SOURCE_TYPE = "STORAGE_SOURCE_TYPE";

    /**
     * Factory method to instantiate this fragment
     *
     * @param fragmentType type of Fragment to be shown inside this one
     * @return instance of {@link com.evrinex.a360.ui.fragments.storage.StorageManagerFragment}
     */
    public static StorageManagerFragment newInstance(final StorageFragmentType fragmentType, final FolderEntity folder) {
        // folder must be non-null. Its id becomes the data-source id, and its name becomes the
        // title passed on to the child as its name.
        return newInstance(fragmentType, folder.id, folder.rootFolderId, folder.externalSite, folder.name, folder.entitySource);
    }

    public static StorageManagerFragment newInstance(final StorageFragmentType fragmentType, final String dataSourceId, final String rootId, final String folderExternalSite, final String title, final EntitySource entitySource) {
        // Rejected up front because only fragmentType.code is stored, and a null type has no code.
        if (fragmentType == null) {
            throw new IllegalArgumentException("You must specify the type of storage fragment to be shown. StorageFragmentType can not be null");
        }
        StorageManagerFragment fragment = new StorageManagerFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE_CODE, fragmentType.code);
        args.putString(ROOT_ID, dataSourceId);
        args.putString(ROOT_FOLDER_ID, rootId);
        args.putString(FOLDER_EXTERNAL_SITE, folderExternalSite);
        args.putString(ACTION_BAR_TITLE, title);
        args.putSerializable(STORAGE_SOURCE_TYPE, entitySource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory method for getting a type of fragment to be used as a storage navigator
     *
     * @param ARGS_PARENT_ID id of the parent folder. Can be null
     * @param ARGS_ROOT_FOLDER_ID id of the rootfolder
     * @param ARGS_NAME name of the opened item
     * @return {@link android.support.v4.app.Fragment} to be used.
     */
    private static Fragment createNavigatorFragment(final int fragmentTypeCode, final String ARGS_PARENT_ID,
        final String ARGS_ROOT_FOLDER_ID, final String ARGS_NAME, final EntitySource ARGS_SOURCE_TYPE, final String ARGS_EXTERNAL_SITE) {
        Fragment frag = null;
        // The first matching code wins. A code matching no constant, such as 1, leaves frag null.
        if (fragmentTypeCode == StorageFragmentType.NavigatorFragment.code) {
            frag = new StorageListFragment();
            Bundle args = new Bundle();
            // These literal keys must match the ones the child navigators read.
            // StorageListFragment receives all five values, FolderOpenFragment only the parent id
            // and name, and the Offline, Recent and Uploads fragments get no arguments at all.
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID", ARGS_PARENT_ID);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_ROOT_FOLDER_ID", ARGS_ROOT_FOLDER_ID);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME", ARGS_NAME);
            args.putSerializable("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_SOURCE_TYPE", ARGS_SOURCE_TYPE);
            args.putSerializable("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_EXTERNAL_SITE", ARGS_EXTERNAL_SITE);
            frag.setArguments(args);
        } else if (fragmentTypeCode == StorageFragmentType.OfflineNavigatorFragment.code) {
            frag = new OfflineStorageFragment();
        } else if (fragmentTypeCode == StorageFragmentType.RecentNavigatorFragment.code) {
            frag = new RecentFilesEmptyFragment();
        } else if (fragmentTypeCode == StorageFragmentType.UploadedFilesNavigatorFragment.code) {
            frag = new UploadsNavigatorFragment();
        } else if(fragmentTypeCode == StorageFragmentType.ViewPagerStorageFragment.code){
            frag = new FolderOpenFragment();
            Bundle args = new Bundle();
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID", ARGS_PARENT_ID);
            args.putString("com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME", ARGS_NAME);
            frag.setArguments(args);
        }
        return frag;
    }

    /**
     * In case we want to show the data for a specific folder, we initialize the fragment
     * with the id value to be shown for it.
     *
     * @param folderId identifier of the folder to be shown in the navigator
     */
    public void showNavigator(String folderId, String rootFolderId, String name, EntitySource sourceType, String site) {
        // Does nothing when detached. It always creates a NavigatorFragment list, whatever type
        // this host started with. addToBackStack lets Back return to the previous child.
        if (getActivity() != null) {
            Fragment frag = createNavigatorFragment(StorageFragmentType.NavigatorFragment.code, folderId, rootFolderId, name, sourceType, site);
            FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
            fTransaction.replace(R.id.storage_fragment_container, frag);
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_storage_manager;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fragment_navigation_storage;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Falls back to list mode when the application context cannot be reached. In that case the
        // grid toggle is shown.
        boolean listView = true;
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            final A360Application app =  (A360Application)getActivity().getApplicationContext();
            listView = !app.isGridViewMode();
        }

        if (menu != null) {
            // Only the toggle to the other style is visible: the grid toggle in list mode and the
            // list toggle in grid mode, following the setVisible calls below.
            final MenuItem menuItem = menu.findItem(R.id.menu_action_switch_style_to_grid);
            if (menuItem != null) {
                menuItem.setVisible(listView);
            }
        }
        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.menu_action_switch_style_to_list);
            if (menuItem != null) {
                menuItem.setVisible(!listView);
            }
        }
        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.menu_action_search_button);
            if (menuItem != null) {
                final Serializable sourceType = getArguments().getSerializable(STORAGE_SOURCE_TYPE);
                // Search is hidden only for the Buzzsaw source; a missing or different source
                // leaves it visible.
                if (sourceType != null && sourceType instanceof EntitySource && sourceType == EntitySource.Buzzsaw) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the subviews using the base fragment first.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // On recreation the child fragment manager restores the existing child itself. Replacing
        // it again here would rebuild the navigator and drop its restored state. The first
        // transaction is not added to the back stack, so Back cannot empty the container.
        if (savedInstanceState == null) {
            // getInt returns 0 when the key is absent, which selects NavigatorFragment.
            final int fragmentCode = getArguments().getInt(FRAGMENT_TYPE_CODE);
            final String folderId = getArguments().getString(ROOT_ID);
            final String title = getArguments().getString(ACTION_BAR_TITLE);
            final String rootFolderId = getArguments().getString(ROOT_FOLDER_ID);
            final EntitySource sourceType = (EntitySource)getArguments().getSerializable(STORAGE_SOURCE_TYPE);
            final String externalSite = getArguments().getString(FOLDER_EXTERNAL_SITE);
            Fragment frag = createNavigatorFragment(fragmentCode, folderId, rootFolderId, title, sourceType, externalSite);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.storage_fragment_container, frag)
                    .commit();
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Without an activity, the application cast below is impossible, so the item goes straight
        // to the default handling.
        if (getActivity() == null) return super.onOptionsItemSelected(item);

        final A360Application app =  (A360Application)getActivity().getApplicationContext();

        switch (item.getItemId()) {

            // Returning true consumes the item. The visible toggle changes only when the menu is
            // rebuilt and onCreateOptionsMenu reads isGridViewMode again.
            case R.id.menu_action_switch_style_to_grid:
                HomeBus.showGridView(app);
                return true;

            case R.id.menu_action_switch_style_to_list:
                HomeBus.showListView(app);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
