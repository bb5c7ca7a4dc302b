/*
 * Arms, cancels and delays delivery of intents that start a service. Both alarm methods pass the
 * intent through WakefulService.createExplicitFromImplicitIntent and wrap the result in a service
 * PendingIntent with request code 0. Because of that, cancelAlarm only finds an alarm when it is
 * given an intent equal to the one that was scheduled. runDelayed bypasses the alarm service and
 * sends the intent from a background thread once the delay has passed.
 */
package com.evrinex.sdk.controller.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.internal.WakefulService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AlarmScheduler {

    public static void cancelAlarm(Context context, AlarmManager alarmManager, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, WakefulService.createExplicitFromImplicitIntent(context, intent), 0);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleRepeatingAlarm(Context context, AlarmManager alarmManager, Intent intent, long triggerTime) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, WakefulService.createExplicitFromImplicitIntent(context, intent), 0);

        // if alarm is already installed, disarm it and register again
        alarmManager.cancel(pendingIntent);

        // triggerTime is both the first delay and the repeat interval, so 60000 fires about a
        // minute from now and then roughly every minute; ELAPSED_REALTIME alarms do not wake a
        // sleeping device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + triggerTime, triggerTime, pendingIntent);
    }
    public static void runDelayed(final Context context, final Intent intent, long delayMillis) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                IntentAccessor.send(context, intent, null);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        // Each call creates its own executor. Calling shutdown right after schedule still lets the
        // delayed task run, because that is the default policy for delayed tasks, and the thread
        // then exits.
        executor.shutdown();
    }
}
