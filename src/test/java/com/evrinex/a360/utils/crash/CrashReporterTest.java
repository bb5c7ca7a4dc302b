package com.evrinex.a360.utils.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.host.AppStart;
import com.evrinex.host.Host;
import com.evrinex.sdk.UserSession;
import com.evrinex.stubs.server.CloudServer;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.ExceptionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final CloudServer server = new CloudServer();
    private Application app;
    private Host host;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start(Integer.parseInt(app.getString(R.string.api_host_url).replaceFirst(".*:", "")));
        host = new Host(app);
        // a new process: nothing of an earlier test's user stays in the session
        UserSession session = UserSession.getInstance();
        session.accountInfo = null;
        session.analyticsId = null;
        session.cachedToken = null;
        session.setHub(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void crashReportingIsSetUpFromTheStartAndKeepsTheErrorsTheAppReports() throws Exception {
        // the user allowed crash reports in the settings
        ((A360Application) app).getPreferences().commitBoolean(R.string.pref_crash_report, true);

        host.start(AppStart.launchIntent(app));
        Activity main = AppStart.signIn(host, "crashing.user@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        // an error the app reports is kept for the crash service, with what the app said of it
        Analytics.logError(main, "Sync", "timeout", null);
        boolean kept = false;
        for (File description : new File(Constants.FILES_PATH).listFiles((dir, name) -> name.endsWith(".description"))) {
            kept |= new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8).contains("Sync - timeout");
        }
        assertTrue(kept);
    }
}
