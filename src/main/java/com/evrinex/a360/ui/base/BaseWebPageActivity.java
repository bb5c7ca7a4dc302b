/*
 * Hosts a web page in an activity, showing a progress bar until the first page finishes loading
 * and then swapping in the web view. Subclasses call loadUrl, which checks connectivity, installs
 * a page-finished listener that calls showWebView, and records the url. The loaded flag and url
 * are written to the instance state along with the web view's own state, and onCreate reads them
 * back, either showing a finished page at once or loading an unfinished one again. The back key
 * walks web history before closing, and the action bar home button closes the activity.
 */
package com.evrinex.a360.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.A360WebView;
import com.evrinex.a360.ui.components.PageFinishedListener;
import com.evrinex.helpers.network.HttpRequests;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * A360 base web page activity
 *
 */
public abstract class BaseWebPageActivity extends A360BaseActivity {
    /**
     * Instance state key to indicate if url is loaded
     */
    private static final String INSTANCE_STATE_IS_URL_LOADED =
            "INSTANCE_STATE_IS_URL_LOADED";

    /**
     * Instance state key to save url value
     */
    private static final String INSTANCE_STATE_URL =
            "INSTANCE_STATE_URL";

    /**
     * Smooth progress bar
     */
    SmoothProgressBar progressBar;

    /**
     * A360 web view
     */
    public A360WebView webView;

    /**
     * Indicate the url has been loaded
     */
    private boolean urlLoaded;

    /**
     * Requested url
     */
    private String url;

    /**
     * Load web page with url
     *
     * @param url requested url
     */
    public final void loadUrl(final String url) {
        if (webView != null) {
            if (webView != null) {
                // With no connection the user is told and the activity is closed.
                if (!HttpRequests.isNetworkConnected(this)) {
                    Toast.makeText(this, getString(R.string.network_no_internet_connection), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The listener is what flips urlLoaded and reveals the web view once the page
                    // has finished loading.
                    final PageFinishedListener pageFinishedListener = new PageFinishedListener() {
                        @Override
                        public void onPageFinished() {
                            showWebView();
                        }
                    };
                    webView.setOnPageFinishedListener(pageFinishedListener);
                }
            }
            webView.loadUrl(url);
        }
        // The url is kept even when webView is still null, so it can be saved in
        // onSaveInstanceState and loaded again after recreation.
        this.url = url;
    }

    /**
     * Whether display zoom control
     *
     * @return display zoom control
     */
    public boolean shouldShowZoomControls() {
        return true;
    }

    /**
     * Show web view and hide progress bar
     */
    protected final void showWebView() {
        // Marks the page as loaded so a recreated activity shows the web view straight away
        // instead of reloading.
        urlLoaded = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enable JavaScript in the web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void enableJavaScript() {
        if (webView != null) {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

        }
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.base_web_page_layout;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (SmoothProgressBar) findViewById(R.id.base_web_page_progress_bar);
        webView = (A360WebView) findViewById(R.id.base_web_page_web_view);
        // Subclasses override shouldShowZoomControls to turn the built-in zoom controls off.
        final boolean result = shouldShowZoomControls();
        webView.getSettings().setBuiltInZoomControls(result);

        // A null bundle means a fresh start: nothing is loaded yet and subclasses are expected to
        // call loadUrl.
        if (savedInstanceState == null) {
            urlLoaded = false;

            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once after the first layout pass, lifting the bar 10 pixels; the
                    // listener removes itself so later layout passes do not keep moving it.
                    progressBar.setY(progressBar.getY() - 10);
                    progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            if (savedInstanceState.containsKey(INSTANCE_STATE_IS_URL_LOADED)) {
                urlLoaded = savedInstanceState.getBoolean(INSTANCE_STATE_IS_URL_LOADED);
            }
            if (savedInstanceState.containsKey(INSTANCE_STATE_URL)) {
                url = savedInstanceState.getString(INSTANCE_STATE_URL);
            }
            // A finished page is shown at once; an unfinished one is requested again, and an empty
            // or missing url is skipped.
            if (urlLoaded) {
                showWebView();
            } else {
                if (url != null && !url.isEmpty()) {
                    loadUrl(url);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back goes to the previous page in the web view's history and only closes the
                    // activity when there is none; returning true consumes the key.
                    if ((webView != null) && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            // Restores the web view history from the bundle that onSaveInstanceState filled with
            // webView.saveState.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            webView.saveState(outState);
        }
        // These two keys are the ones onCreate reads back when the activity is recreated.
        outState.putBoolean(INSTANCE_STATE_IS_URL_LOADED, urlLoaded);
        outState.putString(INSTANCE_STATE_URL, url);
    }
}
