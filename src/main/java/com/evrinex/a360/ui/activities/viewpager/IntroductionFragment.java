/*
 * A page fragment for the introduction pager. It is created from a PageItemSimple stored in its
 * arguments and supplies its own layout resource id. View creation is left to the base class,
 * whose result is returned unchanged.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewpager.pages.HowToUploadSlide;
import com.evrinex.a360.ui.activities.viewpager.pages.PageItemSimple;
import com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment;

public final class IntroductionFragment<E extends HowToUploadSlide> //
        extends ViewPagerItemFragment {

    public static IntroductionFragment newInstance(PageItemSimple slide) {
        IntroductionFragment defaultFragment = new IntroductionFragment();
        Bundle arguments = new Bundle();
        // Uses the same argument key string as the other page fragments in this package.
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", slide);
        defaultFragment.setArguments(arguments);
        return defaultFragment;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment#getLayoutResId()
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_introduction_view_pager_item;
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
