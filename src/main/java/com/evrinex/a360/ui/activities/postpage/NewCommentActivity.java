/*
 * Hosts a fragment for posting a comment on one activity item, locked to portrait on phones. The
 * fragment is built from the intent's activity and added only on first creation; on recreation the
 * fragment manager restores it, so activityEntity stays null then.
 */
package com.evrinex.a360.ui.activities.postpage;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.post.PostCommentFragment;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public class NewCommentActivity extends FragmentActivity {

    private ActivityEntity activityEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is set so phones open directly in portrait.
        if (((A360Application)getApplicationContext()).isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_new_content);

        setTitle(R.string.add_comment_fragment_title);
        // The action bar may be absent, so home-as-up, title and logo are set only when it exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setIcon(R.drawable.ic_logo);
        }

        // Adding only when there is no saved state avoids stacking a second comment fragment over
        // the restored one.
        if (savedInstanceState == null) {
            activityEntity = (ActivityEntity)getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY");
            final PostCommentFragment commentFragment = PostCommentFragment.newInstance(activityEntity);
            getFragmentManager().beginTransaction().add(android.R.id.content, commentFragment).commit();
        }
    }
}
