/*
 * Base fragment for a screen of tabbed pages: subclasses supply the page count, titles, page
 * fragments and two page callbacks, and this class wires a non-swipeable pager, a sliding tab
 * strip and a loading indicator from its fixed layout. onCreateView restores the current page
 * index, finds the views and then builds the pager. The listener installed in setupPager keeps
 * currentPage, the tab colours and the drag flag in step with the pager, and the index is written
 * to the saved state so it survives recreation.
 */
package com.evrinex.a360.ui.fragments.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evrinex.a360.R;
import com.evrinex.helpers.view.fragment.BaseFragment;

public abstract class TabbedViewPagerFragment extends BaseFragment {

    /**
     * Index of the last selected page; the page listener compares against it to decide whether
     * onPageChanged fires.
     */
    int currentPage;
    /**
     * True from the start of a drag until the pager is idle again; the settling state leaves it
     * unchanged.
     */
    boolean isDragging = false;

    private PagerSlidingTabStrip tabStrip;
    private NonSwipeableViewPager viewPager;
    private View loadingProgressBar;
    private TabPagerAdapter tabAdapter;

    protected abstract int getPageCount();

    protected abstract String getPageTitle(int at);

    protected abstract Fragment createFragment(int at);

    /**
     * Called only when the selected index differs from currentPage.
     */
    protected abstract void onPageChanged(int currentPage);

    /**
     * Called on every selection, including a repeat of the same index, and once with 0 when the
     * fragment is created without saved state.
     */
    protected abstract void onPageSelected(int page);

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_view_pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();

        // Restore the current page from the saved state.
        if (savedInstanceState == null) {
            currentPage = 0;
            // On first creation only, subclasses get onPageSelected(0) before any views are looked
            // up or the pager exists.
            onPageSelected(0);
        } else {
            // Same key as written in onSaveInstanceState; Bundle.getInt returns 0 if it is absent.
            currentPage = savedInstanceState.getInt("SAVED_INSTANCE_STATE_CURRENT_FRAGMENT");
        }

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.fragment_view_pager_slidingpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_view_pager_title_strip);
        loadingProgressBar = view.findViewById(R.id.fragment_view_pager_loading_progressBar);

        // Must run after the lookups above, since setupPager uses the pager and tab strip fields.
        setupPager();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_INSTANCE_STATE_CURRENT_FRAGMENT", currentPage);
    }

    public final void setLoadingVisible(final boolean visible) {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final void highlightTab(final int selectedTabIdx) {

        // Reach into the tab strip's child views to set the highlight colour.
        final View maybeTabsView = tabStrip.getChildAt(0);
        // The strip's first child is expected to hold one child per tab; child positions are
        // matched against the selected index, so a child that is not a TextView still uses up an
        // index.
        if (maybeTabsView != null && maybeTabsView instanceof ViewGroup) {
            final ViewGroup tabsView = (ViewGroup) maybeTabsView;
            final int tabCount = tabsView.getChildCount();
            int childIdx = 0;
            while (childIdx < tabCount) {
                final View maybeTextView = tabsView.getChildAt(childIdx);
                if (maybeTextView != null && maybeTextView instanceof TextView) {
                    final TextView textView = (TextView) maybeTextView;
                    // Example: with three tabs and selectedTabIdx 1, the middle title gets the
                    // selected colour and the other two the unselected one.
                    final int color = getResources().getColor(
                            childIdx == selectedTabIdx ? R.color.tab_selected_color :
                                    R.color.tab_not_selected_color);

                    textView.setTextColor(color);
                }
                childIdx++;
            }
        }
    }


    protected void setupPager() {
        tabStrip.setVisibility(View.VISIBLE);

        tabAdapter = new TabPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Compared before currentPage is overwritten, so onPageChanged sees only real
                // changes.
                if (currentPage != position) {
                    onPageChanged(position);
                }
                currentPage = position;

                highlightTab(position);
                // Qualified so it reaches the fragment's abstract method rather than this
                // listener's method of the same name.
                TabbedViewPagerFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isDragging = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        isDragging = false;
                        break;
                }

            }
        });

        // The first tab is highlighted before any selection event arrives.
        highlightTab(0);
        tabStrip.setVisibility(View.VISIBLE);

    }
}
