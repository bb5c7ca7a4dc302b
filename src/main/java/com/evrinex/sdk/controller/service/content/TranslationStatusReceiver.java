/*
 * Counts repeated broadcasts to this receiver and cancels the alarm behind them once the count is
 * missing or reaches 10. A delivery whose counter is from 0 to 9 increments it and refreshes the
 * pending broadcast's extras. A delivery without extras or counter, or with a counter of -1 or 10,
 * cancels the alarm.
 */
package com.evrinex.sdk.controller.service.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TranslationStatusReceiver extends BroadcastReceiver {

    // =================================================================================================================
    // CONSTANTS
    // =================================================================================================================

    /**
     * Intent extra for CallCounter
     */
    private static final String EXTRA_CALL_COUNTER = "EXTRA_CALL_COUNTER";
    /**
     * Intent extra for the file entity
     */
    private static final String EXTRA_FILE_ENTITY = "EXTRA_FILE_ENTITY";
    
    /**
     * AlarmManager matches the PendingIntent by request code 0 and intent equality, ignoring
     * extras, so this removes any alarm set for this receiver with code 0, whatever counter it
     * carried.
     */
    private static void cancelAlarm (Context context) {
        Intent intent = new Intent(context, TranslationStatusReceiver.class);
        
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        alarmManager.cancel(pi);
    }

    // =================================================================================================================
    // OVERRIDES
    // =================================================================================================================
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getExtras() == null || !intent.hasExtra(EXTRA_CALL_COUNTER)) {
            cancelAlarm(context);
        } else {
            int counter = intent.getIntExtra(EXTRA_CALL_COUNTER, -1);


            // A missing counter reads as -1 and also cancels. Starting from 0, the counter rises
            // by one per delivery to 10, and the delivery carrying 10 cancels the alarm.
            if (counter == -1 || counter == 10) {
                cancelAlarm(context);
            } else {
                counter++;
                intent.putExtra(EXTRA_CALL_COUNTER, counter);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so later deliveries through it carry the new count.
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (intent.hasExtra(EXTRA_FILE_ENTITY)) {
                intent.getSerializableExtra(EXTRA_FILE_ENTITY);
            }
        }
    }
}
