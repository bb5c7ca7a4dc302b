/*
 * Launches with no account, so the introduction opens, and steps its pager through every slide.
 * Each slide's title must be non-empty and differ from the one before. The sign-in button must be
 * shown at the end.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrinex.a360.R;

import org.junit.Test;

/** The introduction's slides, each with its text, swiped through to the last. */
public class IntroductionTest extends LaunchTestBase {

    @Test
    public void introductionShowsItsFiveSlidesInTurn() {
        Activity intro = launch();
        ViewPager pager = intro.findViewById(R.id.activity_view_pager_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        String previous = null;
        // Each page is selected without animation and then settled, so its fragment and view exist
        // before its title is read.
        for (int slide = 0; slide < 5; slide++) {
            pager.setCurrentItem(slide, false);
            host.settle();
            String shown = shownText(pager, slide);
            assertTrue(shown, !shown.isEmpty() && !shown.equals(previous));
            previous = shown;
        }
        assertTrue(intro.findViewById(R.id.activity_introduction_login).isShown());
    }

    /** The text on the slide the pager shows. */
    private String shownText(ViewPager pager, int slide) {
        // The adapter is cast to give a support Fragment, so this relies on a fragment-backed
        // pager. The fragment's view holds the slide's title.
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, slide);
        return ((TextView) page.getView().findViewById(R.id.fragment_view_pager_item_title)).getText().toString();
    }
}
