/*
 * Runs the page's detectWebGL() in the checker's WebView once loading finishes and hands the
 * result to the given callback, but only if no resource error was reported while loading.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DetectionClient extends WebViewClient {
    final WebGlSupportChecker checker;
    final ValueCallback callback;
    /**
     * Any reported resource error clears this flag. checkSupport makes a fresh client for each
     * check, so the flag starts true every time.
     */
    public boolean errorFree = true;

    DetectionClient(WebGlSupportChecker checker, ValueCallback callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (errorFree) {
            checker.webView.evaluateJavascript("(function() { return detectWebGL();})();", callback);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        errorFree = false;
    }
}
