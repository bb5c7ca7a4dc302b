/*
 * Carries out activity actions by launching screens from the held Activity. Files open through
 * FileOpener. Posts open the post page with a slide animation, but only when their status is
 * successful. Comments open the comment screen. Both screens receive the ActivityEntity under
 * "INTENT_EXTRA_ACTIVITY".
 */
package com.evrinex.a360.ui.fragments.activities2;

import android.app.Activity;
import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.ui.activities.postpage.NewActivityCommentActivity;
import com.evrinex.a360.ui.activities.postpage.PostPageActivity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public final class ActivityNavigator implements ActivityActionListener {
    private final String tag = this.getClass().getSimpleName();

    private Activity activity;
    @SuppressWarnings("unused")
    private String sourceId;

    public ActivityNavigator(Activity activity, String sourceId) {
        this.activity = activity;
        this.sourceId = sourceId;
    }

    @Override
    public final void openFile(FileEntity file) {
        new FileOpener().openLocalFile(file, this.activity);
    }

    @Override
    public final void openPost(ActivityEntity act) {
        // Posts without a successful status are ignored without any feedback.
        if(act.isSuccessfulStatus()) {
            Intent intent = new Intent(this.activity, PostPageActivity.class);
            intent.putExtra("INTENT_EXTRA_ACTIVITY", act);
            // Request code 0, so any result returns to the held activity's onActivityResult.
            this.activity.startActivityForResult(intent, 0);
            // Called right after starting the activity so that the slide animation applies to this
            // transition.
            this.activity.overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
        }
    }

    @Override
    public final void openComments(ActivityEntity activity) {
        Intent intent;
        intent = new Intent(this.activity, NewActivityCommentActivity.class);
        intent.putExtra("INTENT_EXTRA_ACTIVITY", activity);
        // Started without asking for a result, unlike openPost.
        this.activity.startActivity(intent);
    }
}
