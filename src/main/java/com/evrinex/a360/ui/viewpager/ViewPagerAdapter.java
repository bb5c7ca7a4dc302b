package com.evrinex.a360.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import com.evrinex.a360.ui.activities.viewpager.pages.HowToUploadSlide;
import com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment;

import java.util.List;

/**
 * Page count comes from items. The tag is the runtime subclass's simple name.
 */
public abstract class ViewPagerAdapter<T extends ViewPagerItemFragment, E extends HowToUploadSlide> extends FragmentStatePagerAdapter {

    protected final String tag = this.getClass().getSimpleName();

    public List<E> items;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The page for the item at position.
     */
    public abstract Fragment createFragment(int position);

    @Override
    public final Fragment getItem(int position) {
        return createFragment(position);
    }
}
