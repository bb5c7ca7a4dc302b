/*
 * Checks the push path from start to finish. A push broadcast carrying a message, a campaign id
 * and a link payload must become a system notification showing the message. Tapping that
 * notification and signing in must then open the main page at the hub the link names. The app,
 * host and server come from LaunchTestBase. host.settle runs whatever the broadcast started before
 * the notification manager is read.
 */
package com.evrinex.a360.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrinex.a360.R;
import com.evrinex.host.AppStart;
import com.evrinex.sdk.model.launch.HubLaunchData;
import com.evrinex.sdk.model.launch.LaunchData;

import com.evrinex.a360.launch.LaunchTestBase;

import org.junit.Test;

public class MixpanelReceiverTest extends LaunchTestBase {

    @Test
    public void pushBecomesANotificationThatOpensTheAppAtItsLink() {
        // the push service delivers the message to the receiver the manifest names
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("mp_message", "A hub was shared with you")
                .putExtra("mp_campaign_id", "7").putExtra("payload", "a360://open?hub=hub-42"));
        // The receiver's work may start services or post to the main looper, so nothing is posted
        // until the host settles.
        host.settle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked. If nothing was posted, get(0) fails with
        // an index error rather than an assertion message.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A hub was shared with you", shadowOf(notification).getContentText());

        // the user taps it, signs in, and the main page opens at the hub of the link
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        Activity main = AppStart.signIn(host, "push.user@example.com", "secret123");
        assertEquals("MainPageActivity", main.getClass().getSimpleName());
        assertEquals("hub-42", ((HubLaunchData) LaunchData.extractFromBundle(main.getIntent().getExtras())).hubId);
    }
}
