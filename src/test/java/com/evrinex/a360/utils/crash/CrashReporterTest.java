/*
 * Checks that crash reporting, once allowed in the preferences, is set up on the first start and
 * carries logged errors to the server. The first start must install the crash library's
 * ExceptionHandler as the default uncaught-exception handler. An error logged through Analytics
 * must be written as a .description file under the library's files path. The next start must
 * upload that file with the app id from resources. Order matters: the preference is committed
 * before the first start, and only the second start triggers the upload.
 */
package com.evrinex.a360.utils.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.host.AppStart;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.ExceptionHandler;

import com.evrinex.a360.launch.LaunchTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class CrashReporterTest extends LaunchTestBase {

    @Test
    public void crashReportingIsSetUpFromTheStartAndKeepsTheErrorsTheAppReports() throws Exception {
        // the user allowed crash reports in the settings
        ((A360Application) app).getPreferences().commitBoolean(R.string.pref_crash_report, true);

        host.start(AppStart.launchIntent(app));
        Activity main = AppStart.signIn(host, "crashing.user@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        // Only the type of the default handler is checked, so any ExceptionHandler installed
        // during start or sign-in passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        // an error the app reports is kept for the crash service, with what the app said of it
        Analytics.logError(main, "Sync", "timeout", null);
        boolean kept = false;
        // Each description file is ORed into kept, so one matching file is enough. listFiles
        // returns null when the folder does not exist, which ends the test with a
        // NullPointerException here.
        for (File description : new File(Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith(".description"))) {
            kept |= new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8).contains("Sync - timeout");
        }
        assertTrue(kept);

        // the next start sends it to the crash service the app names, the stand-in
        host.start(AppStart.launchIntent(app));
        List<Map<String, Object>> received = server.store().crashReports;
        // The upload does not happen on the test thread. The loop therefore polls every 20 ms for
        // at most 500 rounds, about ten seconds, and stops as soon as a report appears. If none
        // arrives, get(0) below fails.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Reads the first report while holding the store's monitor, the same lock
        // AppStart.holdAccount takes when it writes to the store.
        synchronized (server.store()) {
            assertEquals(app.getString(R.string.hockeyapp_app_id), received.get(0).get("app_id"));
            assertTrue(String.valueOf(received.get(0).get("description")).contains("Sync - timeout"));
        }
    }
}
