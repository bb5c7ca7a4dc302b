/*
 * Builds the ordered list of upload-tutorial slides once, in the constructor, then hands out one
 * fragment per position. Each slide pairs a drawable with a title and body text. Most bodies get
 * the app name filled in through StringResources.formatWithAppName, and the last also gets the
 * website.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewpager.pages.PageItemWithSubtitle;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;
import com.evrinex.a360.utils.StringResources;

import java.util.ArrayList;

public final class HowToUploadPagerAdapter extends ViewPagerAdapter<ViewerTutorialFragment, PageItemWithSubtitle> {

    public HowToUploadPagerAdapter(Resources res, FragmentManager fm, boolean isFirstTime) {
        super(fm);
        this.items = new ArrayList<PageItemWithSubtitle>();
        // On a first run the list has six slides with slide0 at position 0. Otherwise it has five,
        // and position 0 shows slide1, so each later position moves down by one.
        if (isFirstTime) {
            items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide0,//
                    res.getString(R.string.tutorial_how_to_upload_slide_title_0),//
                    StringResources.formatWithAppName(res, R.string.tutorial_how_to_upload_slide_content_0)));
        }
        items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide1,//
                res.getString(R.string.tutorial_how_to_upload_slide_title_1),//
                StringResources.formatWithAppName(res, R.string.tutorial_how_to_upload_slide_content_1)));

        // This body is read as a plain string, with no app name substituted.
        items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide2,//
                res.getString(R.string.tutorial_how_to_upload_slide_title_2),//
                res.getString(R.string.tutorial_how_to_upload_slide_content_2)));

        items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide3,//
                res.getString(R.string.tutorial_how_to_upload_slide_title_3),//
                StringResources.formatWithAppName(res, R.string.tutorial_how_to_upload_slide_content_3)));

        items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide4,//
                res.getString(R.string.tutorial_how_to_upload_slide_title_4),//
                StringResources.formatWithAppName(res, R.string.tutorial_how_to_upload_slide_content_4)));

        // This body takes two parameters, resolved from the app-name and website string resources.
        items.add(new PageItemWithSubtitle(R.drawable.upload_tut_slide5,//
                res.getString(R.string.tutorial_how_to_upload_slide_title_5),//
                StringResources.formatString(res, R.string.tutorial_how_to_upload_slide_content_5,//
                        R.string.app_name_param,//
                        R.string.app_website_param)));

    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerAdapter#createFragment(int)
     */
    @Override
    public final Fragment createFragment(int position) {
        // A new fragment is built on every call. The position must lie in 0 to items.size()-1, or
        // ArrayList.get throws IndexOutOfBoundsException.
        return HowToUploadFragment.newInstance(items.get(position));
    }
}
