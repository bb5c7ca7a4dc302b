/*
 * Checks that an uploaded model is followed by an alarm-driven translation check. Uploading
 * schedules an alarm through AlarmManager, and the test fires that alarm's PendingIntent by hand.
 * The service then posts notification 7 with the success title and leaves no alarm scheduled.
 * minCheckDelay is static and shared by every test in the run, so this test lowers it and an
 * @After method puts it back.
 */
package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class FileTranslationUpdatesServiceTest extends StandInFileTest {

    @Test
    public void scheduledCheckPostsTheNotificationOfAnUploadedModelOnceItIsTranslated() throws Exception {
        // the first check is due at once rather than 20 s after the upload
        FileTranslationUpdatesService.minCheckDelay = 0;

        // uploading a model asks for its translation and schedules the check
        CloudStore.Item uploaded = upload("bracket.stl", "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        // A fresh upload reports translationStatus 0, so only the check that runs after
        // finishTranslations can see the change.
        assertEquals(0, uploaded.translationStatus);

        // the stand-in has translated it by the time the alarm fires
        server.store().finishTranslations();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the pending alarm's operation starts the check; settle() lets the work it queued
        // finish before the notification is read.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.settle();
        Notification ready = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(app.getString(SdkActions.translation_status_file_notification_translation_success, "bracket.stl"),
                shadowOf(ready).getContentTitle());
        // Once the translation has succeeded, no further check remains scheduled.
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @After
    public void restoreCheckDelay() {
        // @After runs even when the test fails, so later tests always see the 20 s delay again.
        FileTranslationUpdatesService.minCheckDelay = 20 * 1000;
    }
}
