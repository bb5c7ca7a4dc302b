/*
 * Turns a push broadcast carrying a Mixpanel message into a system notification. The message extra
 * is required; the optional campaign id is sent to analytics and passed to the launcher intent,
 * and the optional payload becomes that intent's data URI. Tapping the notification opens the
 * launcher activity and dismisses the notification.
 */
package com.evrinex.a360.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;

public class MixpanelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check for a message in the push
        if (intent != null) {
            if (intent.getExtras() != null) {
                String message = intent.getExtras().getString("mp_message");
                // Broadcasts without a message, or with an empty one, are ignored.
                if (!TextUtils.isEmpty(message)) {
                    String extra = intent.getExtras().getString("payload");
                    String campaignId = intent.getExtras().getString("mp_campaign_id");

                    // Tracking is skipped when the campaign id is absent, but the launch intent is
                    // still built with it.
                    if (!TextUtils.isEmpty(campaignId)) {
                        AnalyticsHelper.trackNotificationReceived(context, campaignId, message);
                    }

                    Intent launchIntent = A360LauncherActivity.createPushNotificationIntent(context, campaignId, message);
                    if (!TextUtils.isEmpty(extra)) {
                        // Absent or empty payloads leave the intent without data.
                        launchIntent.setData(Uri.parse(extra));
                    }

                    NotificationManager mgr = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setContentText(message);

                    // Big text style lets long messages expand past the single collapsed line.
                    builder.setStyle(new BigTextStyle().bigText(message));
                    int notificationIcon = R.drawable.ic_status_a360_white;
                    builder.setSmallIcon(notificationIcon);
                    builder.setColor(context.getResources().getColor(R.color.notification_background_circle_color));
                    // Auto cancel removes the notification once it is tapped.
                    builder.setAutoCancel(true);
                    // The notification id is also the request code, so each notification keeps
                    // its own PendingIntent and its own extras.
                    int notificationId = (int) System.currentTimeMillis();
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same request code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);

                    mgr.notify(notificationId, builder.build());
                }
            }
        }


    }
}
