package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.controller.authenticator.AccountHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J74: the settings screen from the main page's menu, and what each of its items opens. */
public class SettingsTest extends LaunchTestBase {

    @Test
    public void settingsItemsOpenTheirScreensAndPages() {
        server.store().setConfig("help_desk_en", "http://127.0.0.1:8080/help");
        server.store().setConfig("forums_url", "forum.example.com");
        server.store().setConfig("privacy_policy_url", "http://127.0.0.1:8080/privacy");
        server.store().setConfig("support_email", "support@example.com");
        server.store().setConfig("is_feedback_enabled", true);
        AccountHelper.addAccount(app, UserSession.getInstance(), "tidy@example.com", "secret123");
        Activity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        host.settle();
        Activity settings = host.current();
        assertEquals("PreferencesActivity", settings.getClass().getSimpleName());
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        assertEquals("HelpWebPageActivity", tap(fragment, R.string.pref_help).getClass().getSimpleName());
        host.current().finish();
        assertEquals("HowToUploadActivity", tap(fragment, R.string.pref_how_to_upload).getClass().getSimpleName());
        host.current().finish();
        tap(fragment, R.string.pref_feedback);
        tap(fragment, R.string.pref_community);
        tap(fragment, R.string.pref_privacy_policy);
        Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://forum.example.com", host.external.get(1).getDataString());
        assertEquals("http://127.0.0.1:8080/privacy", host.external.get(2).getDataString());
        tap(fragment, R.string.pref_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // issue 12: "clear recent data" empties the recent files list
        ContentValues opened = new ContentValues();
        opened.put("_id", "opened-file");
        opened.put("LAST_ACCESSED", System.currentTimeMillis());
        app.getContentResolver().insert(FileEntity.CONTENT_URI, opened);
        tap(fragment, R.string.pref_clear_recent_data);
        confirm();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Cursor recent = app.getContentResolver().query(FileEntity.CONTENT_URI, null, "LAST_ACCESSED > ?", new String[]{"0"}, null);
        assertEquals(0, recent.getCount());
        recent.close();

        tap(fragment, R.string.pref_sign_out);
        confirm();
        assertEquals("IntroductionActivity", host.current().getClass().getSimpleName());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private Activity tap(PreferenceFragment fragment, int key) {
        Preference item = fragment.findPreference(app.getString(key));
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        host.settle();
        return host.current();
    }
}
