package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;

/**
 * Holds the settings, context and WebView used for WebGL detection. StatusCallback and
 * DetectionClient read and write its package-private fields.
 */
public final class WebGlSupportChecker {
    A360Application application;
    Context context;
    WebGlSupportStatus status;
    WebView webView;
    private final String detectionScript = "(function() { return detectWebGL();})();";
    private final String defaultSupportUrl = "http://webgl-check.example/lmv/viewerWebView_Android.html";
    private String cachedSupportUrl;

    public WebGlSupportChecker(A360Application application, Context context, WebView webView) {
        this.application = application;
        this.context = context;
        this.webView = webView;
    }

    /**
     * This reads only the stored result. A device that was never checked stays Unknown and counts
     * as unsupported.
     */
    public static boolean isWebGlSupported(A360Application application) {
        return application.getPreferences().getInt(R.string.device_web_gl_supported_status, WebGlSupportStatus.Unknown.value)
                == WebGlSupportStatus.Supported.value;
    }

    /**
     * Ensures that cached WebGL support status is still valid.
     * It's possible that user updated operating system version since the last check of WebGL support status, so now it may be different
     */
    final boolean isStatusCacheValid() {
        // The -1 default never equals SDK_INT, so a missing value makes the cache invalid.
        return application.getPreferences().getInt(R.string.device_web_gl_last_checked_os_version_2, -1) == Build.VERSION.SDK_INT;
    }

    /**
     * Loads the support page, whose detectWebGL() DetectionClient runs once it has finished and
     * StatusCallback stores, unless the stored result is still valid.
     */
    public final void checkSupport() {
        if (!isStatusCacheValid()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new DetectionClient(this, new StatusCallback(this)));
            webView.loadUrl(getSupportUrl());
        }
    }

    final String getSupportUrl() {
        // The URL is read once per checker; an empty stored value is read again on each call.
        if (TextUtils.isEmpty(cachedSupportUrl)) {
            cachedSupportUrl = application.getPreferences().getString(R.string.device_web_gl_support_url, defaultSupportUrl);
        }
        return cachedSupportUrl;
    }
}
