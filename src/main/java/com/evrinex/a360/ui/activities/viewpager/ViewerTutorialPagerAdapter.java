/*
 * Builds the viewer-tutorial slide list once, in the constructor, from two flags, then hands out
 * one ViewerTutorialFragment per position. Each slide pairs a drawable with a title and a body,
 * all read as plain strings with no app name filled in.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewpager.pages.PageItemWithSubtitle;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;

import java.util.ArrayList;

public final class ViewerTutorialPagerAdapter extends ViewPagerAdapter<ViewerTutorialFragment, PageItemWithSubtitle> {

    public ViewerTutorialPagerAdapter(Resources res, FragmentManager fm, boolean isMarkupCreatable, boolean isWebGlViewerEnabled) {
        super(fm);
        this.items = new ArrayList<PageItemWithSubtitle>();

        // The first slide is always present. Only its body changes, to the WebGL text when that
        // viewer is enabled.
        items.add(new PageItemWithSubtitle(R.drawable.viewer_tut_slide1,//
                res.getString(R.string.tutorial_viewer_getting_started_slide_title_1),//
                res.getString(isWebGlViewerEnabled ? R.string.tutorial_webgl_viewer_getting_started_slide_content_1 : R.string.tutorial_viewer_getting_started_slide_content_1)
                ));

        // Without markups the list has three slides instead of four: slide3 moves to position 1
        // and slide4 to position 2.
        if (isMarkupCreatable) {
	        items.add(new PageItemWithSubtitle(R.drawable.viewer_tut_slide2,//
	                res.getString(R.string.tutorial_viewer_getting_started_slide_title_2),//
	                res.getString(R.string.tutorial_viewer_getting_started_slide_content_2)));
        }

        items.add(new PageItemWithSubtitle(R.drawable.viewer_tut_slide3,//
                res.getString(R.string.tutorial_viewer_getting_started_slide_title_3),//
                res.getString(R.string.tutorial_viewer_getting_started_slide_content_3)));

        items.add(new PageItemWithSubtitle(R.drawable.viewer_tut_slide4,//
                res.getString(R.string.tutorial_viewer_getting_started_slide_title_4),//
                res.getString(R.string.tutorial_viewer_getting_started_slide_content_4)));

    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerAdapter#createFragment(int)
     */
    @Override
    public final Fragment createFragment(int position) {
        // A new fragment is built on every call. The position must lie in 0 to items.size()-1, or
        // ArrayList.get throws.
        return ViewerTutorialFragment.newInstance(items.get(position));
    }
}
