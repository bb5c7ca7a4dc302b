/*
 * Launches the upload tutorial. createIntent puts the launch source and a first-run flag into
 * extras. createAdapter passes the inherited firstTime field to the adapter, which adds an extra
 * opening slide when it is true.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;

public class HowToUploadActivity extends TutorialActivity {

    /**
     * The source extra uses the key TutorialActivity.finish reads, and a source of 0 or less is
     * left out of the logged event.
     */
    public static Intent createIntent(Context context, int source, boolean isFirstTime) {
        final Intent i = new Intent(context, HowToUploadActivity.class);
        i.putExtra("INTENT_TUTORIAL_SOURCE", source);
        i.putExtra("INTENT_FIRST_TIME", isFirstTime);
        return i;
    }

    @Override
    protected final int getAnalyticsEventName() {
        return R.string.analytics_event_name_tutorial_how_to_upload;
    }

    @Override
    protected final ViewPagerAdapter createAdapter() {
        return new HowToUploadPagerAdapter(getResources(), getSupportFragmentManager(), this.firstTime);
    }
}
