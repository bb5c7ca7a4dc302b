/*
 * Shows a web page whose URL arrives as an intent extra, on top of a shared web-page activity
 * base. Callers build the launch intent with createIntent, which stores the URL under the same key
 * that onCreate reads back. onCreate sets up the web view, then either loads that URL on a fresh
 * start or finishes when the extra is absent.
 */
package com.evrinex.a360.ui.activities.welcomescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.BaseWebPageActivity;

public class WhatIsNewActivity extends BaseWebPageActivity {

    /**
     * The extra key here must match the one read in onCreate, or the activity finishes at once.
     */
    public static Intent createIntent(final Context ctx, final String pageUrl) {
        final Intent intent = new Intent(ctx, WhatIsNewActivity.class);
        intent.putExtra("EXTRA_WHAT_IS_NEW_PAGE_URL", pageUrl);
        return intent;
    }

    @Override
    public final boolean shouldShowZoomControls() {
        return false;
    }

    @Override
    public final int getMenuResId() {
        // 0 is never a valid Android resource id, so no menu resource is named.
        return 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (webView != null) {
            webView.getSettings()
                   .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        applyTabletDialogSize();
        enableJavaScript();

        // With saved state present, the activity is being recreated, and no URL is loaded or
        // checked here.
        if (savedInstanceState == null) {
            if ((getIntent() != null) && (getIntent().getExtras() != null)
                    && getIntent().hasExtra("EXTRA_WHAT_IS_NEW_PAGE_URL")) {
                loadUrl(getIntent().getExtras().getString("EXTRA_WHAT_IS_NEW_PAGE_URL"));
            } else {
                // this component can't be used without an
                // EXTRA_WHAT_IS_NEW_PAGE_URL argument
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, so it is reapplied each time the activity returns to
        // the foreground.
        setTitle(R.string.tutorial_whats_new_title);
    }
}
