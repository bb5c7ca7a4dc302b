/*
 * Pager adapter that asks the owning tabbed fragment for the page count, the titles and new page
 * fragments, and keeps its own position-to-fragment map of the pages it has instantiated.
 */
package com.evrinex.a360.ui.fragments.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

final class TabPagerAdapter extends FragmentStatePagerAdapter {

    final TabbedViewPagerFragment fragment;

    /**
     * Filled in instantiateItem and cleared in destroyItem, where an entry is removed only while
     * its fragment is still added.
     */
    SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

    public TabPagerAdapter(final TabbedViewPagerFragment fragment, final FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        if (f != null) {
            fragmentCache.put(position, f);
        }
        return f;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Only destroy fragments that are still added to the FragmentManager.
        if (fragmentCache.get(position).isAdded()) {
            // When the cached fragment is no longer added, both its map entry and the superclass
            // removal are skipped.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public final int getCount() {
        return fragment.getPageCount();
    }

    @Override
    public final Fragment getItem(final int i) {
        // A fresh fragment comes from createFragment each time the superclass needs one; the map
        // is not consulted here.
        return fragment.createFragment(i);
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return fragment.getPageTitle(position);
    }

}
