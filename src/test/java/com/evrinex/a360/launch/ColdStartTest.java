/*
 * Drives one app start against the test server from first launch to signed in. Configuration
 * values set at the server before launching are read back from the application's preferences,
 * which shows the start stored them. A second launch, with maintenance still on, stays on the
 * launcher's Retry view until the server clears the flag and Retry is tapped. Signing in then
 * makes a later launch skip the introduction.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;

import org.junit.Test;

/** The configuration is fetched and applied; maintenance with Retry; routing by sign-in state. */
public class ColdStartTest extends LaunchTestBase {

    @Test
    public void coldStartAppliesConfigurationHoldsInMaintenanceAndRoutesBySignIn() {
        // Both values are set before the first launch so that the start's configuration fetch
        // carries them into the preferences checked below.
        server.store().setConfig("in_maintenance", true);
        server.store().setConfig("remote_config_sync_delta", "60000");
        Activity intro = launch();
        assertEquals("IntroductionActivity", intro.getClass().getSimpleName());
        // The first start reaches the introduction even with the maintenance flag on. The next two
        // assertions check that the flag and the sync delta landed in preferences.
        A360Application application = (A360Application) app;
        assertEquals("60000", application.getPreferences().getString(R.string.remote_config_sync_delta, null));
        assertTrue(application.getPreferences().getBoolean(R.string.in_maintenance, false));

        // the next start holds at the maintenance message until the service is back and Retry is tapped
        Activity launcher = launch();
        assertEquals("A360LauncherActivity", launcher.getClass().getSimpleName());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.activity_launcher_retry).getVisibility());
        assertFalse(((TextView) launcher.findViewById(R.id.activity_launcher_retry_message)).getText().toString().isEmpty());
        // The flag is cleared at the server before Retry is tapped, so the retried fetch sees the
        // service back and the launcher moves on.
        server.store().setConfig("in_maintenance", false);
        launcher.findViewById(R.id.activity_launcher_retry).performClick();
        host.settle();
        assertEquals("IntroductionActivity", host.current().getClass().getSimpleName());

        Activity main = com.evrinex.host.AppStart.signIn(host, "cold.start@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        // signed in: the next start goes straight to the main page
        main.finish();
        host.settle();
        assertEquals("MainPageActivity", launch().getClass().getSimpleName());
    }
}
