/*
 * Builds the five introduction slides once, in a fixed order, each an image plus body text, and
 * creates one page fragment per position. Slides 1, 2 and 5 get the app name filled in through
 * StringResources. Slides 3 and 4 use plain strings.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewpager.pages.PageItemSimple;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;
import com.evrinex.a360.utils.StringResources;

import java.util.ArrayList;

public final class IntroductionPagerAdapter extends ViewPagerAdapter<IntroductionFragment, PageItemSimple> {

    public IntroductionPagerAdapter(Resources res, FragmentManager fm) {
        super(fm);

        // The order of the adds sets page positions 0 to 4. IntroductionActivity's footer
        // callbacks refer to pages 0 and 4 by those literal indexes.
        items = new ArrayList<PageItemSimple>();

        items.add(new PageItemSimple(R.drawable.intro_slide_1,//
                StringResources.formatWithAppName(res, R.string.tutorial_introduction_slide_content_1)));

        items.add(new PageItemSimple(R.drawable.intro_slide_2,//
                StringResources.formatWithAppName(res, R.string.tutorial_introduction_slide_content_2)));

        items.add(new PageItemSimple(R.drawable.intro_slide_3,//
                res.getString(R.string.tutorial_introduction_slide_content_3)));

        items.add(new PageItemSimple(R.drawable.intro_slide_4,//
                res.getString(R.string.tutorial_introduction_slide_content_4)));

        items.add(new PageItemSimple(R.drawable.intro_slide_5,//
                StringResources.formatWithAppName(res, R.string.tutorial_introduction_slide_content_5)));

    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerAdapter#createFragment(int)
     */
    @Override
    public final Fragment createFragment(int position) {
        // A new fragment is built on every call. A position outside 0 to 4 makes ArrayList.get
        // throw.
        return IntroductionFragment.newInstance(items.get(position));
    }
}
