/*
 * Builds one upload-tutorial page fragment and puts its slide in the fragment's arguments Bundle
 * rather than in a constructor argument.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.os.Bundle;

import com.evrinex.a360.ui.activities.viewpager.pages.HowToUploadSlide;
import com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment;

public final class HowToUploadFragment extends ViewPagerItemFragment<HowToUploadSlide> {

    public static HowToUploadFragment newInstance(HowToUploadSlide slide) {
        HowToUploadFragment defaultFragment = new HowToUploadFragment();
        Bundle arguments = new Bundle();
        // The key is the same literal string the other page fragments here use, and
        // putSerializable requires the slide to be Serializable.
        arguments.putSerializable("com.evrinex.a360.ui.base.viewpager.ViewPagerItemFragment.ARG_ENTITY", slide);
        defaultFragment.setArguments(arguments);
        return defaultFragment;
    }
}
