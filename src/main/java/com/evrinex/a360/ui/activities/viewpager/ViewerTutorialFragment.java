/*
 * Builds one viewer-tutorial page fragment and puts its PageItemWithSubtitle slide in the
 * arguments Bundle, under the key the other page fragments here also use.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.os.Bundle;

import com.evrinex.a360.ui.activities.viewpager.pages.HowToUploadSlide;
import com.evrinex.a360.ui.activities.viewpager.pages.PageItemWithSubtitle;
import com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment;

public final class ViewerTutorialFragment extends ViewPagerItemFragment<HowToUploadSlide> {

    /**
     * ViewerTutorialPagerAdapter calls this once for each page position it is asked for.
     */
    public static ViewerTutorialFragment newInstance(PageItemWithSubtitle slide) {
        ViewerTutorialFragment defaultFragment = new ViewerTutorialFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", slide);
        defaultFragment.setArguments(arguments);
        return defaultFragment;
    }
}
