/*
 * Follows an uploaded model from a finished translation on the server to a tapped notification. An
 * STL is uploaded with the application's upload callback info, and the store finishes every
 * translation. The next alarm the app scheduled is fired by hand, and the test follows the
 * notification posted under id 7. Its content intent must target MainPageActivity, and starting
 * that intent must end on ViewerActivity with a FileEntity extra whose id equals the uploaded
 * item's id. The check delay is a static field, so the test zeroes it and restoreCheckDelay sets
 * it back to 20 * 1000 after every test.
 */
package com.evrinex.a360.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.controller.service.content.FileTranslationUpdatesService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Once an uploaded model is translated, "your file is ready" is posted, and tapping it opens the file. */
public class TranslationReadyNotificationTest extends StandInFileTest {

    @Test
    public void readyNotificationOpensTheModel() throws Exception {
        FileTranslationUpdatesService.minCheckDelay = 0;
        CloudStore.Item model = upload("bracket.stl", "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8),
                ((A360Application) app).getUploadCallbackInfo());
        server.store().finishTranslations();
        // The shadow AlarmManager only records alarms and never fires them, so the next scheduled
        // alarm's PendingIntent is sent directly.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        host.settle();

        Notification ready = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        Intent tap = shadowOf(ready.contentIntent).getSavedIntent();
        assertEquals(MainPageActivity.class.getName(), tap.getComponent().getClassName());
        Activity viewer = host.start(tap);
        assertEquals(ViewerActivity.class, viewer.getClass());
        assertEquals(model.id, ((FileEntity) viewer.getIntent().getSerializableExtra(ViewerActivity.EXTRA_FILE_ENTITY_KEY)).id);
    }

    @After
    public void restoreCheckDelay() {
        FileTranslationUpdatesService.minCheckDelay = 20 * 1000;
    }
}
