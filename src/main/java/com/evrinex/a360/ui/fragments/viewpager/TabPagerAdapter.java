package com.evrinex.a360.ui.fragments.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ab;
import android.util.SparseArray;
import android.view.ViewGroup;

final class TabPagerAdapter extends ab {

    /**
     * The owning fragment. The overrides below delegate to its getPageCount, createFragment and
     * getPageTitle.
     */
    final TabbedViewPagerFragment fragment;

    /**
     * Holds each fragment the superclass returns in a(container, position), keyed by position.
     */
    SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

    public TabPagerAdapter(final TabbedViewPagerFragment fragment, final FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public final Object a(final ViewGroup container, final int position) {
        Fragment f = (Fragment) super.a(container, position);
        if (f != null) {
            fragmentCache.put(position, f);
        }
        return f;
    }

    @Override
    public final void a(final ViewGroup container, final int position, final Object object) {
        // Only destroy fragments that are still added to the FragmentManager.
        if (fragmentCache.get(position).isAdded()) {
            // The cache removal and the superclass call happen together, so a fragment that is no
            // longer added keeps its cache entry.
            fragmentCache.remove(position);
            super.a(container, position, object);
        }
    }

    @Override
    public final int b() {
        return fragment.getPageCount();
    }

    @Override
    public final Fragment a(final int i) {
        return fragment.createFragment(i);
    }

    @Override
    public final CharSequence b(final int position) {
        return fragment.getPageTitle(position);
    }

}
