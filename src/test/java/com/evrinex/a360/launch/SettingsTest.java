/*
 * Opens the settings screen from the main page's menu and works through its items. tap() calls an
 * item's click listener by its key string, settles and returns the current screen. confirm()
 * presses the latest dialog's positive button, and openSettings() clicks the menu item and returns
 * the PreferenceFragment in the content frame. The tests cover each item's screen or outside
 * intent, clearing recent data, signing out, hiding sample designs, and clearing downloaded and
 * viewer files while their rows stay.
 */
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
import android.widget.ListView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.MainPageTest;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The settings screen from the main page's menu, and what each of its items opens. */
public class SettingsTest extends LaunchTestBase {

    @Test
    public void settingsItemsOpenTheirScreensAndPages() {
        // These values are set before launch so the start fetches them. The outside intents
        // checked below must carry them.
        server.store().setConfig("forums_url", "forum.example.com");
        server.store().setConfig("privacy_policy_url", "http://127.0.0.1:8080/privacy");
        server.store().setConfig("support_email", "support@example.com");
        AccountHelper.addAccount(app, UserSession.getInstance(), "tidy@example.com", "secret123");
        PreferenceFragment fragment = openSettings(launch());
        assertEquals("PreferencesActivity", host.current().getClass().getSimpleName());

        assertEquals("WhatIsNewActivity", tap(fragment, R.string.pref_whats_new).getClass().getSimpleName());
        // Each opened screen is finished before the next tap, so the returned host.current() is
        // the new one.
        host.current().finish();
        assertEquals("HelpWebPageActivity", tap(fragment, R.string.pref_help).getClass().getSimpleName());
        host.current().finish();
        assertEquals("HowToUploadActivity", tap(fragment, R.string.pref_how_to_upload).getClass().getSimpleName());
        host.current().finish();
        // Feedback, community and privacy each send an outside intent, recorded in host.external
        // in tap order. Index 0 is a chooser wrapping the mail intent; 1 and 2 are views.
        tap(fragment, R.string.pref_feedback);
        tap(fragment, R.string.pref_community);
        tap(fragment, R.string.pref_privacy_policy);
        Intent mail = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://forum.example.com", host.external.get(1).getDataString());
        assertEquals("http://127.0.0.1:8080/privacy", host.external.get(2).getDataString());
        tap(fragment, R.string.pref_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // "clear recent data" empties the recent files list
        ContentValues opened = new ContentValues();
        // A row with a positive LAST_ACCESSED counts as recent, and the query after clearing
        // counts rows still above 0.
        opened.put("_id", "opened-file");
        opened.put("LAST_ACCESSED", System.currentTimeMillis());
        app.getContentResolver().insert(FileEntity.CONTENT_URI, opened);
        tap(fragment, R.string.pref_clear_recent_data);
        confirm();
        // Every looper is idled after confirming, so work posted to any of them finishes before
        // the count.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Cursor recent = app.getContentResolver().query(FileEntity.CONTENT_URI, null, "LAST_ACCESSED > ?", new String[]{"0"}, null);
        assertEquals(0, recent.getCount());
        recent.close();

        // Signing out, once confirmed, must bring back the introduction.
        tap(fragment, R.string.pref_sign_out);
        confirm();
        assertEquals("IntroductionActivity", host.current().getClass().getSimpleName());
    }

    @Test
    public void hideSamplesTakesTheSampleDesignsOffTheStorageList() throws Exception {
        // One sample design entry in the shape the configuration lists. Together with
        // sample_designs_enabled, it makes the storage list show a "Sample design" row.
        Map<String, Object> sample = new HashMap<>();
        sample.put("local_filename", "bracket");
        sample.put("label", "Bracket");
        sample.put("remote_url", "http://127.0.0.1:1/samples/bracket");
        server.store().setConfig("sample_designs_enabled", true);
        server.store().setConfig("sample_designs", Collections.singletonList(sample));
        Activity main = signInWithProject();
        assertTrue(MainPageTest.showing(host, "Bracket").contains("Sample design"));

        PreferenceFragment fragment = openSettings(main);
        // the user taps the switch in the list
        ListView items = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i) == fragment.findPreference(app.getString(R.string.pref_hide_samples))) {
                items.performItemClick(null, i, i);
            }
        }
        // Finishing settings returns to the main page. Its list must keep the project and no
        // longer show the sample.
        host.current().finish();
        String shown = MainPageTest.showing(host, "North Span");
        assertTrue(shown, shown.contains("North Span") && !shown.contains("Bracket"));
    }

    @Test
    public void clearLocalFilesRemovesTheViewerFilesAndTheDownloadedCopies() throws Exception {
        Activity main = signInWithProject();
        MainPageTest.tap(main, "North Span");
        MainPageTest.showing(host, "Deck.pdf");
        MainPageTest.tap(main, "Deck.pdf");
        // Downloading and opening the drawing leaves a local copy, whose path the file's row holds
        // in LOCAL_URI.
        FileOpenerTest.downloadAndOpen(host, main);
        host.current().finish();
        // what the viewer keeps in its working folder, the app's external files folder
        File viewerFile = new File(app.getExternalFilesDir(null), "viewer/cache.bin");
        viewerFile.getParentFile().mkdirs();
        viewerFile.createNewFile();
        Cursor row = app.getContentResolver().query(FileEntity.CONTENT_URI, null, "name = ?", new String[]{"Deck.pdf"}, null);
        row.moveToFirst();
        File copy = new File(row.getString(row.getColumnIndex("LOCAL_URI")));
        row.close();
        assertTrue(copy.exists());

        tap(openSettings(main), R.string.pref_clear_local_lmv_files);
        confirm();
        FileOpenerTest.settleRows(host);
        assertTrue(!copy.exists() && !viewerFile.exists());
        // The Download folder itself must still exist. The row must remain with an empty LOCAL_URI
        // and IS_READY_FOR_OFFLINE of 0.
        assertTrue(new File(app.getExternalFilesDir(null), "Download").exists());
        row = app.getContentResolver().query(FileEntity.CONTENT_URI, null, "name = ? AND LOCAL_URI = '' AND IS_READY_FOR_OFFLINE = 0",
                new String[]{"Deck.pdf"}, null);
        assertEquals(1, row.getCount());
        row.close();
    }

    /** Signs in a user whose project holds a drawing. */
    private Activity signInWithProject() {
        // The user, hub and project are created at the server before signIn, so the first start
        // already lists the project.
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("sam@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Hub"), user, "North Span", 0);
        store.putFile(store.items.get(project.rootFolderId), "Deck.pdf", "%PDF-1.4".getBytes(), user.id);
        return signIn(user.email, "secret123");
    }

    private PreferenceFragment openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.menu_action_settings);
        host.settle();
        return (PreferenceFragment) host.current().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private Activity tap(PreferenceFragment fragment, int key) {
        // findPreference takes the key string, hence getString on the resource id. The click
        // listener is then called directly rather than the list row clicked.
        Preference item = fragment.findPreference(app.getString(key));
        item.getOnPreferenceClickListener().onPreferenceClick(item);
        host.settle();
        return host.current();
    }
}
