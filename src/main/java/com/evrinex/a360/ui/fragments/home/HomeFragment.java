/*
 * Hosts one child container that starts with the hub home pager and swaps in project, storage or
 * wiki screens when FolderNavigationEvent posts arrive on HomeBus. Each navigation replaces the
 * container's content in a back-stack transaction, so back returns to the previous screen.
 * Children are tagged, so after recreation the references are recovered from the child
 * FragmentManager instead of being rebuilt. The fragment listens on the bus only between onResume
 * and onPause.
 */
package com.evrinex.a360.ui.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ProjectWikiFragment;
import com.evrinex.a360.ui.fragments.storage.StorageFragmentType;
import com.evrinex.a360.ui.fragments.storage.StorageManagerFragment;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.squareup.otto.Subscribe;

public class HomeFragment extends BaseFragment {

    /**
     * Each tag starts with the canonical class name. The same tags add the children and find them
     * again after recreation.
     */
    private static final String canonicalClassName = HomeFragment.class.getCanonicalName();
    private static final String rootFragmentTag = canonicalClassName + ".TAG_HOME_ROOT_FRAGMENT";
    private static final String projectFragmentTag = canonicalClassName + ".TAG_PROJECT_HOME_FRAGMENT";
    private static final String storageFragmentTag = canonicalClassName + ".TAG_STORAGE_FRAGMENT";
    private static final String wikiFragmentTag = canonicalClassName + ".TAG_WIKI_FRAGMENT";

    /**
     * Latest child of each kind, or null if none has been shown; set on navigation and restored by
     * tag.
     */
    public ProjectHomeFragment projectFragment;
    public StorageManagerFragment storageFragment;
    public ProjectWikiFragment wikiFragment;

    private HubHomeFragment rootFragment;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = super.onCreateView(inflater, container, state);
        // Only a fresh creation adds the root. On recreation the child FragmentManager has already
        // restored its children, so adding again would stack a duplicate.
        if (state == null) {
            rootFragment = new HubHomeFragment();
            // The root add also goes on the back stack, so back can pop it and leave the container
            // empty.
            getChildFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.frament_home_fragment_container, rootFragment, rootFragmentTag)
                    .commit();
        } else {
            FragmentManager fm = getChildFragmentManager();
            Fragment root = fm.findFragmentByTag(rootFragmentTag);
            Fragment project = fm.findFragmentByTag(projectFragmentTag);
            Fragment storage = fm.findFragmentByTag(storageFragmentTag);
            Fragment wiki = fm.findFragmentByTag(wikiFragmentTag);

            // A missing tag leaves the field null, for example when no project screen was opened
            // before recreation.
            if (root != null) { rootFragment = (HubHomeFragment)root; }
            if (project != null) { projectFragment = (ProjectHomeFragment)project; }
            if (storage != null) { storageFragment = (StorageManagerFragment)storage; }
            if (wiki != null) { wikiFragment = (ProjectWikiFragment)wiki; }
        }
        return view;
    }

    @Subscribe
    public void onNavigation(RootNavigationEvent event) {
        switch (event.value) {
            case NavigateToProjectScreen:
                break;
        }
    }

    @Subscribe
    public void onNavigation(FolderNavigationEvent event) {
        BaseFragment frag;
        String tag;
        switch (event.value) {
            case NavigateToProjectScreen: {
                FolderEntity folder = event.folder;
                ProjectHomeFragment projectHome = new ProjectHomeFragment();
                Bundle args = new Bundle();
                // This key must equal ProjectHomeFragment's ARG_KEYS_FOLDER, which its onCreate
                // reads.
                args.putSerializable("com.evrinex.a360.ui.fragments.home.ProjectHomeFragment.ARG_FOLDER_ENTITY",
                        folder);
                projectHome.setArguments(args);
                frag = projectFragment = projectHome;
                tag = projectFragmentTag;
                break;
            }
            case NavigateToStorageScreen:
                // Once storageFragment is set, later storage navigations return without any
                // transaction.
                if (storageFragment == null) {
                    StorageManagerFragment storage = StorageManagerFragment.newInstance(StorageFragmentType.NavigatorFragment, event.folder);
                    frag = storageFragment = storage;
                    tag = storageFragmentTag;
                } else {
                    return;
                }
                break;
            case NavigateToWikiScreen: {
                // The wiki is keyed by the folder's parent id, not by the folder's own id.
                String projectId = event.folder.parent;
                ProjectWikiFragment wiki = new ProjectWikiFragment();
                Bundle args = new Bundle();
                args.putString("ARGS_PROJECT_ID", projectId);
                wiki.setArguments(args);
                frag = wikiFragment = wiki;
                tag = wikiFragmentTag;
                break;
            }
            default:
                return;
        }
        // Skips the transaction when the fragment is no longer attached to an activity.
        if (getChildFragmentManager() == null || getActivity() == null) { return; }
        FragmentManager fm = getChildFragmentManager();
        // replace removes the current child from the container; addToBackStack lets back restore
        // it.
        fm
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.frament_home_fragment_container, frag, tag)
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so events posted while paused are not delivered
        // here.
        HomeBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeBus.getInstance().register(this);
    }
}
