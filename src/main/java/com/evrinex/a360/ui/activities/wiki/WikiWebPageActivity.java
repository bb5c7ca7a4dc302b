/*
 * Reads the page title and a serialized action from the launching intent, checks the action with
 * validateAndInit and, if it passes, enables JavaScript and loads the action's rel as the page
 * URL. A missing or failing action closes the screen at once.
 */
package com.evrinex.a360.ui.activities.wiki;

import android.os.Bundle;

import com.evrinex.a360.ui.base.BaseWebPageActivity;
import com.evrinex.sdk.model.entities.NovaActions;

/**
 * A project wiki page, opened from the wiki list or an activity card: the page's title and the
 * action that serves its content come as extras.
 */
public class WikiWebPageActivity extends BaseWebPageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("INTENT_EXTRA_WIKI_TITLE"));
        // Only a fresh launch loads the page; with saved state the action is not read again.
        if (savedInstanceState == null) {
            final NovaActions.NovaSingleAction action =
                    (NovaActions.NovaSingleAction) getIntent().getSerializableExtra("INTENT_EXTRA_WIKI_ACTION");
            if (action == null || !action.validateAndInit()) {
                finish();
                return;
            }
            enableJavaScript();
            loadUrl(action.rel);
        }
    }
}
