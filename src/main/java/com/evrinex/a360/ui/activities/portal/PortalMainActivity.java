/*
 * Loads the url passed in ARG_PORTAL_URL into the base web page with JavaScript enabled, only on
 * first creation. Without a url the screen finishes at once.
 */
package com.evrinex.a360.ui.activities.portal;

import android.os.Bundle;
import android.text.TextUtils;

import com.evrinex.a360.ui.base.BaseWebPageActivity;

/**
 * An external storage site's own portal, in a web view.
 */
public class PortalMainActivity extends BaseWebPageActivity {

    /**
     * The key carries the full class name so it cannot collide with other extras on the intent.
     */
    public static final String ARG_PORTAL_URL = "com.evrinex.a360.ui.activities.portal.PortalMainActivity.ARG_PORTAL_URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the url is not loaded again.
        if (savedInstanceState == null) {
            final String url = getIntent().getStringExtra(ARG_PORTAL_URL);
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            enableJavaScript();
            loadUrl(url);
        }
    }
}
