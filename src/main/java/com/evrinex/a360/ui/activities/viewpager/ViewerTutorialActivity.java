/*
 * Launches the viewer tutorial, choosing its slides from two application settings and recording in
 * preferences that the tutorial has been opened.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;

public class ViewerTutorialActivity extends TutorialActivity {

    /**
     * Only the source extra is set here. The first-run state comes from isFirstTime below, not
     * from an extra.
     */
    public static Intent createIntent(Context context, int source) {
        final Intent i = new Intent(context, ViewerTutorialActivity.class);
        i.putExtra("INTENT_TUTORIAL_SOURCE", source);
        return i;
    }

    @Override
    protected final int getAnalyticsEventName() {
        return R.string.analytics_event_name_tutorial_viewer;
    }

    @Override
    protected final ViewPagerAdapter createAdapter() {
        // The markup slide appears only when this preference is true; it defaults to false. The
        // WebGL flag switches the first slide's body text.
        boolean isMarkupCreatable = ((A360Application) application).getPreferences()//
                .getBoolean(R.string.is_markups_creatable, false);
        boolean isWebglViewer = ((A360Application) application).isWebGlViewerEnabled();
        return new ViewerTutorialPagerAdapter(getResources(),
                                              getSupportFragmentManager(),
                                              isMarkupCreatable,
                                              isWebglViewer);
    }

    @Override
    protected final boolean isFirstTime() {
    	// Reading has a side effect. When the stored flag is not yet true, this returns true and
    	// writes true, so later reads of the flag find it already set and return false.
    	boolean isFirstTime = !(((A360Application) application).getPreferences().getBoolean(R.string.viewer_toturial_screen_opened_before, false));
    	if (isFirstTime) {
            ((A360Application) application).getPreferences().putBoolean(R.string.viewer_toturial_screen_opened_before, true);
    	}
    	
        return isFirstTime;
    }
}
