/*
 * Receives the value that detectWebGL() returns in the checker's WebView and maps it to a
 * WebGlSupportStatus. It then records the status in preferences along with the OS level, the
 * checked URL and the time, and reports it to analytics.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.os.Build;
import android.webkit.ValueCallback;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.AnalyticsHelper;

final class StatusCallback implements ValueCallback {
    final WebGlSupportChecker checker;

    StatusCallback(WebGlSupportChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;

        WebGlSupportStatus status;
        if (result == null) {
            status = WebGlSupportStatus.Unknown;
        } else {
            // The value arrives as a JSON-encoded string: 1 means supported, -1 means not
            // supported, and any other text, including 0, counts as supported but disabled.
            switch (result) {
                case "1":
                    status = WebGlSupportStatus.Supported;
                    break;

                case "-1":
                    status = WebGlSupportStatus.NotSupported;
                    break;

                default:
                    status = WebGlSupportStatus.SupportedDisabled;
            }
        }
        checker.status = status;

        if (checker.status == null) {
            return;
        }

        checker.application.getPreferences().putInt(R.string.device_web_gl_supported_status, checker.status.value);
        // isStatusCacheValid compares this SDK level with the current one, so the check reruns
        // after an OS update.
        checker.application.getPreferences().putInt(R.string.device_web_gl_last_checked_os_version_2, Build.VERSION.SDK_INT);
        checker.application.getPreferences().putString(R.string.device_web_gl_last_checked_url, checker.getSupportUrl());
        checker.application.getPreferences().putLong(R.string.device_web_gl_last_check_time, System.currentTimeMillis());
        AnalyticsHelper.trackWebglSupport(checker.context, checker.status);
    }
}
