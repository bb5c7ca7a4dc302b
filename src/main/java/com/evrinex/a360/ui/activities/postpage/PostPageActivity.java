/*
 * Shows a single post page for an activity entity passed in the intent, inside the layout supplied
 * to the base activity. The home button is turned on so that up navigation and the back key both
 * close the screen with the same slide-to-right animation. A standard navigation mode is returned
 * to the base class.
 */
package com.evrinex.a360.ui.activities.postpage;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.ui.fragments.post.PostPageFragment;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public class PostPageActivity extends A360BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getSupportActionBar();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Like the comment screen, the fragment is added only when there is no saved state, so a
        // restored instance keeps its existing fragment.
        if (savedInstanceState == null) {

            // gets the activity entity from the intent extras to send to the fragment
            final ActivityEntity activityEntity = (ActivityEntity) getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY");

            // creates a new PostPageFragment with the activity entity
            final PostPageFragment fragment = PostPageFragment.newInstance(activityEntity);

            // puts our Fragment into its container
            getSupportFragmentManager().beginTransaction().add(R.id.view_all_comments_container, fragment).commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_post_page;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        final int itemId = item.getItemId();

        switch (itemId) {
            // Up navigation finishes the activity instead of rebuilding a parent task. Other items
            // fall through to the base class.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_right);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected int getNavigationMode() {
        return ActionBar.NAVIGATION_MODE_STANDARD;
    }

    @Override
    public void onBackPressed() {
        // Overriding back mirrors the home handling. Calling overridePendingTransition right after
        // finish applies the slide to this exit rather than to the system default.
        finish();
        overridePendingTransition(R.anim.slide_in_to_right, R.anim.slide_out_to_right);
    }
}
