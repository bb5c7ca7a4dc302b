package com.evrinex.sdk.controller.service.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.controller.service.content.DownloadFile.OpenFileIntentData;
import com.evrinex.sdk.controller.service.users.PreferenceService;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileTranslationUpdatesServiceTest extends StandInTest {

    @Test
    public void scheduledCheckPostsTheNotificationOfAnUploadedModelOnceItIsTranslated() throws Exception {
        signIn("ann@example.com");
        send(PreferenceService.createSetDrivePreferenceIntent(app, true));
        String driveId = server.store().hubs.values().iterator().next().driveFolderId;
        FolderEntity folder = BaseEntity.queryEntityById(FolderEntity.class, FolderEntity.CONTENT_URI, app.getContentResolver(), driveId);
        File model = new File(app.getFilesDir(), "bracket.stl");
        Files.write(model.toPath(), "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8));
        UploadCallbackInfo checks = new UploadCallbackInfo();
        checks.minDelay = 60 * 60 * 1000;
        checks.maxDelay = 24 * 60 * 60 * 1000;
        checks.factor = 2;
        // the first check is due at once rather than 20 s after the upload
        FileTranslationUpdatesService.minCheckDelay = 0;

        // uploading a model asks for its translation and schedules the check
        send(UploadFileService.newUploadIntent(app, folder.getUploadFileAction(), null, folder.id, model.getPath(),
                "bracket.stl", folder.entitySource, null, new OpenFileIntentData("com.evrinex.a360.ui.activities.main.MainPageActivity",
                        "com.evrinex.sdk.model.launch.LaunchData.INTENT_EXTRA_LAUNCH_DATA"), 7L, true, checks));
        CloudStore.Item uploaded = server.store().child(server.store().items.get(driveId), "bracket.stl");
        assertEquals(0, uploaded.translationStatus);

        // the stand-in has translated it by the time the alarm fires
        server.store().finishTranslations();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.settle();
        Notification ready = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(app.getString(SdkActions.translation_status_file_notification_translation_success, "bracket.stl"),
                shadowOf(ready).getContentTitle());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @After
    public void restoreCheckDelay() {
        FileTranslationUpdatesService.minCheckDelay = 20 * 1000;
    }
}
