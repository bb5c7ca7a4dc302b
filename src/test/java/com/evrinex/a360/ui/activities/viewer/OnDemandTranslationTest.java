/*
 * Starts from sign-in rather than from a prepared session. openModel creates a user, hub, project
 * and STL file in the store, and sets the file's translationStatus and a ready time 60 × 60 × 1000
 * = 3,600,000 past store.now(). It then signs in, opens the project, taps the file, and returns
 * the AlertDialog behind the viewer's TAG_DIALOG fragment. One test expects status 6 to be turned
 * into 0 on the server and the message to start with the on-demand text. The other accepts the
 * report for status 0, finishes translations, fires the alarm and looks for the ready title.
 */
package com.evrinex.a360.ui.activities.viewer;

import static com.evrinex.a360.ui.activities.main.MainPageTest.showing;
import static com.evrinex.a360.ui.activities.main.MainPageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.launch.LaunchTestBase;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * From the app's start, a project's model opened from its storage list: one never translated asks for its
 * translation and says so, offering to notify; "notify me" on one in translation ends in "ready".
 */
public class OnDemandTranslationTest extends LaunchTestBase {

    /**
     * Kept so the tests can read the server-side item after the app has acted on it.
     */
    private CloudStore.Item model;

    /** Ann's project holds the model in that translation state; she signs in and taps its row. Returns the viewer's report. */
    private AlertDialog openModel(int translationStatus) throws Exception {
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        model = store.putFile(store.items.get(project.rootFolderId), "plant.stl", "solid plant\nendsolid plant\n".getBytes(StandardCharsets.UTF_8), user.id);
        model.translationStatus = translationStatus;
        model.translationReadyAt = store.now() + 60 * 60 * 1000;
        Activity main = signIn(user.email, "secret123");
        tap(main, "North Span");
        showing(host, "plant.stl");
        tap(main, "plant.stl");
        FileOpenerTest.settleRows(host);
        // The report is looked up on the viewer in front. If the viewer shows no TAG_DIALOG
        // fragment, getDialog() throws NullPointerException.
        DialogFragment report = (DialogFragment) ((ViewerActivity) host.current()).getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        return (AlertDialog) report.getDialog();
    }

    @Test
    public void openingAnUntranslatedModelRequestsItsTranslation() throws Exception {
        AlertDialog report = openModel(6); // not asked for yet
        // The server item moving from 6 to 0 is how the test sees that opening the file requested
        // its translation.
        assertEquals(0, model.translationStatus);
        assertTrue(((TextView) report.findViewById(android.R.id.message)).getText().toString()
                .startsWith(app.getString(R.string.file_error_translation_by_demand)));
    }

    @Test
    public void notifyMeOnAModelInTranslationEndsInTheReadyNotification() throws Exception {
        FileTranslationUpdatesService.minCheckDelay = 0;
        // The check delay is zeroed before the report is accepted, so whatever check is scheduled
        // after the tap is due at once.
        openModel(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        server.store().finishTranslations();
        // the system fires the check's alarm
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        host.settle();
        String ready = app.getString(R.string.translation_status_file_notification_translation_success, "plant.stl");
        // All notifications are searched by their title extra rather than by id. String.valueOf
        // turns a missing title into "null" instead of throwing.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> ready.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    @After
    public void restoreCheckDelay() {
        // The field is static and lives for the whole JVM, so the zero set in the notify test
        // would otherwise carry into later tests.
        FileTranslationUpdatesService.minCheckDelay = 20 * 1000;
    }
}
