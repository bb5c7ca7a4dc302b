/*
 * Shows a help page from a URL passed in the intent, with JavaScript enabled and zoom controls
 * hidden.
 */
package com.evrinex.a360.ui.activities.main;

import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.BaseWebPageActivity;

public class HelpWebPageActivity extends BaseWebPageActivity {
    @Override
    public final boolean shouldShowZoomControls() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is loaded only on first creation, not again when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            String url = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().hasExtra("EXTRA_HELP_WEB_PAGE_URL")) {
                    url = getIntent().getStringExtra("EXTRA_HELP_WEB_PAGE_URL");
                }
            }
            if (url == null || url.isEmpty()) {
                finish();
            }
            enableJavaScript();
            loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not only once in onCreate.
        setTitle(R.string.component_tabswitcher_tab_item_help);
    }
}
