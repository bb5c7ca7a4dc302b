/*
 * Turns on the configuration that offers the drive switch, signs in through a device account,
 * opens settings from the main page's menu and flips the switch both ways. Each change goes
 * through the preference's own change listener. The hub's per-user showDrive map at the server
 * must follow every change, and so must the switch's checked state.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

/** The drive switch in the settings keeps the user's drive preference at the service. */
public class DrivePreferenceTest extends LaunchTestBase {

    @Test
    public void driveSwitchStoresThePreferenceAtTheService() {
        // Set before launch so that the start's configuration fetch sees it.
        server.store().setConfig("display_show_a360_drive_toggle", true);
        CloudStore.User user = server.store().createUser("driver@example.com", null, null);
        CloudStore.Hub hub = server.store().createHub(user, "Hub");
        AccountHelper.addAccount(app, UserSession.getInstance(), user.email, "secret123");
        shadowOf(launch()).clickMenuItem(R.id.menu_action_settings);
        host.settle();
        Activity settings = host.current();
        SwitchPreference drive = (SwitchPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(app.getString(R.string.pref_show_a360_drive));

        // the start fetched the preference (off): switching on reaches the service
        drive.getOnPreferenceChangeListener().onPreferenceChange(drive, true);
        host.settle();
        assertEquals(Boolean.TRUE, hub.showDrive.get(user.id));
        assertEquals(true, drive.isChecked());

        drive.getOnPreferenceChangeListener().onPreferenceChange(drive, false);
        host.settle();
        assertEquals(Boolean.FALSE, hub.showDrive.get(user.id));
        assertEquals(false, drive.isChecked());
    }
}
