package com.evrinex.a360.ui.viewpager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.TabletSizedActivity;
import com.evrinex.helpers.PreferenceUtil;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Hosts a paged ViewPager with a circle indicator. Subclasses supply the adapter.
 */
public abstract class ViewPagerActivity<A extends ViewPagerAdapter> extends TabletSizedActivity {

    CirclePageIndicator pageIndicator;
    ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private A adapter;

    protected PreferenceUtil appHelper;

    protected abstract A createAdapter();

    /**
     * Runs after appHelper is set and before createAdapter, so subclass state is ready for the
     * adapter.
     */
    protected void onBeforeSetup() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected boolean shouldUseTabletDialog() {
        return !application.isPhone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appHelper = application.getPreferences();

        onBeforeSetup();

        adapter = createAdapter();
        viewPager = (ViewPager) findViewById(R.id.activity_view_pager_viewpager);
        viewPager.setAdapter(adapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.activity_view_pager_indicator);
        pageIndicator.setViewPager(viewPager);
        // pageChangeListener is still null here unless a subclass set it earlier.
        // ViewPagerFooterActivity assigns it after this call and registers it again.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    public final int getLastPageIndex() {
        // An empty or missing adapter gives index 0. Example: getCount() of 4 gives 3, and getCount() of 0 gives
        // -1, clamped to 0.
        final int lastPageIndex = (adapter != null) ? adapter.getCount() - 1 : 0;
        return Math.max(0, lastPageIndex);
    }

}
