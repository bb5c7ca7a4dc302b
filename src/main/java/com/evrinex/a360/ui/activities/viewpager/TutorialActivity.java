/*
 * Base for the tutorial screens. Subclasses supply the adapter and an analytics event name; this
 * class sets up the shared "get started" footer and does the logging. Whenever finish runs, it
 * logs one event with the first-run flag, the launch source, the furthest slide reached and
 * whether that was the last slide. The pager's page checks consider only the real last index.
 */
package com.evrinex.a360.ui.activities.viewpager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.viewpager.ViewPagerAdapter;
import com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.util.HashMap;

public abstract class TutorialActivity<A extends ViewPagerAdapter> extends ViewPagerFooterActivity<A> {

    /**
     * A string resource id, which finish passes to Analytics.logEvent as the event name.
     */
    protected abstract int getAnalyticsEventName();

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#isLastPage(int)
     */
    @Override
    protected final boolean isLastPage(int position) {
        // Unlike IntroductionActivity, the first page never counts as last here.
        return position == getLastPageIndex();
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#isMovingBackFromLast(int)
     */
    @Override
    protected final boolean isMovingBackFromLast(int position) {
        // True only for the move from the last page to the one just before it, e.g. 3→2 with four
        // slides.
        return //
                (previousPage == getLastPageIndex()) && (position == getLastPageIndex() - 1);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        final HashMap<String, String> analyticsValues = new HashMap<String, String>();
        // The first-run and source entries are added only when an Intent exists. The two slide
        // entries below are always added.
        if (getIntent() != null) {

            analyticsValues.put(getString(R.string.analytics_key_first_time),//
                    getString(this.firstTime ? R.string.analytics_value_yes : R.string.analytics_value_no));

            if (getIntent().hasExtra("INTENT_TUTORIAL_SOURCE")) {
                // The source extra is itself a string resource id. A missing extra gives 0, and 0
                // or a negative value is skipped, so getString is never called with it.
                final int tutorialSource = getIntent().getIntExtra("INTENT_TUTORIAL_SOURCE", 0);
                if (tutorialSource > 0) {
                    analyticsValues.put(getString(R.string.analytics_key_source),//
                            getString(tutorialSource));
                }
            }
        }

        // highestSlide is zero-based, so reaching the third slide logs "3".
        analyticsValues.put(getString(R.string.analytics_key_slide),//
                String.valueOf(this.highestSlide + 1));

        // Logs "yes" only when the furthest slide equals the last index, e.g. index 3 in a
        // four-slide list.
        analyticsValues.put(getString(R.string.analytics_key_got_to_last_slide),//
                getString((this.highestSlide != getLastPageIndex()) ? //
                        R.string.analytics_value_no : R.string.analytics_value_yes));

        // The event is logged before super.finish closes the activity.
        Analytics.logEvent(this, TrackingMode.MODE_ONE, getAnalyticsEventName(), analyticsValues);
        super.finish();
    }

    /* (non-Javadoc)
     * @see com.evrinex.a360.ui.viewpager.ViewPagerFooterActivity#getFooterLayoutId()
     */
    @Override
    protected final int getFooterLayoutId() {
        return R.layout.component_view_pager_get_started_button;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is optional in the layout. When present it only calls finish, which triggers
        // the logging above.
        final View getStarted = findViewById(R.id.activity_how_to_upload_get_started_text_view);
        if (getStarted != null){
            getStarted.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // The same view is looked up again and cast to TextView to set its label, so that id must
        // belong to a TextView.
        TextView getTv = (TextView) findViewById(R.id.activity_how_to_upload_get_started_text_view);
        if (getTv != null){
            getTv.setText(R.string.tutorial_viewer_get_started_title);
        }
    }


}
