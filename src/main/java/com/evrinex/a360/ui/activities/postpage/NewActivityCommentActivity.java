/*
 * Hosts the screen for adding a comment to an activity entity. It reads the entity passed in the
 * intent and places a PostCommentFragment built from it into the content area. It also applies the
 * app's portrait lock and sets the action bar to show the logo, the up arrow and the title.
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

public class NewActivityCommentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Orientation is locked only when the application reports portrait-only mode. Otherwise
        // the device may rotate.
        if (((A360Application) getApplicationContext()).isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_new_content);
        setTitle(R.string.add_comment_fragment_title);

        // show the logo, the up arrow and the title
        if (getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setIcon(R.drawable.ic_logo);
        }

        // check that we're not recreating the activity after rotation
        if (savedInstanceState == null) {

            // The entity is read from the "INTENT_EXTRA_ACTIVITY" extra, which the launching code
            // must put in as a serializable ActivityEntity.
            final ActivityEntity activity = (ActivityEntity) getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY");

            final PostCommentFragment fragment = PostCommentFragment.newInstance(activity);

            // Adding the fragment only on first creation avoids a duplicate, because the fragment
            // manager restores the existing one after recreation.
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
