/*
 * Builds, posts and reposts status-bar notifications, and checks whether the app may post them.
 * postNotification posts a new builder and returns it. Callers pass that builder and id to
 * updateNotification or updateNotificationResource, and each update reposts under the id so it
 * replaces the earlier one. areNotificationsEnabled reads the post-notification app op through
 * reflection and otherwise answers true.
 */
package com.evrinex.sdk.controller.notification;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.sdk.ColorRes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class NotificationHelper {
	
	/**
	 * The long id is cast to int, keeping only its low 32 bits: 4294967297 posts as 1, so updates
	 * must reuse the same cast id.
	 */
	public static NotificationCompat.Builder postNotification(Context context, long id, String message) {
        NotificationManager notificationManager = getNotificationManager(context);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentTitle(message);
        // Ongoing stops the user swiping it away until an update with clearable true turns it off;
        // auto-cancel removes it when tapped.
        notification.setOngoing(true);
        notification.setSmallIcon(R.drawable.ic_status_a360_white);
        notification.setColor(context.getResources().getColor(ColorRes.notification_background_circle_color));
        notification.setAutoCancel(true);
        notificationManager.notify((int) id, notification.build());
        return notification;
	}
	
	/**
	 * Mutates the caller's builder in place, so earlier settings such as a content intent carry
	 * over when the new argument is null.
	 */
	public static void updateNotification(Context context, NotificationCompat.Builder notification, int notificationId, String title, int downloadProgressMessageId, PendingIntent intent, boolean clearable){
		
        NotificationManager notificationManager = getNotificationManager(context);
        // An empty or null title clears the previous title rather than keeping it.
        if (!TextUtils.isEmpty(title)) {
        	notification.setContentTitle(title);
        } else {
            notification.setContentTitle(null);
        }  
        // A message id of 0 means no text and clears any earlier text.
        if (downloadProgressMessageId != 0) {
            notification.setContentText(context.getString(downloadProgressMessageId));
        } else {
            notification.setContentText(null);
        }
        if (intent != null) {
            notification.setContentIntent(intent);
        }
        // False leaves ongoing as already set, so this call never makes a notification sticky
        // again.
        if (clearable) {
            notification.setOngoing(false);
        }
        notificationManager.notify(notificationId, notification.build());
	}

	public static void updateNotificationResource(Context context, NotificationCompat.Builder notification, long id, int titleResId, int downloadProgressMessageId, PendingIntent intent, boolean clearable){		
		// titleResId is a string resource for the title, not the posted id; the
		// notification is posted under id cast to int.
		String title = context.getString(titleResId);
        updateNotification(context, notification, (int)id, title, downloadProgressMessageId, intent, clearable);
 	}
	
	/**
	 * Check if notifications are enabled for the application via settings
	 * 
	 * @param context The context used to look up the application and its app ops
	 * @return boolean True if notifications are enabled 
	 */	
	   public static boolean areNotificationsEnabled(Context context) {
	        
	        // For KitKat and up, check if the app ops
	        // feature is disabling the notifications for the app
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            // Any failure in the reflective lookup or call, such as a missing method or field,
	            // is caught below and the method ends in true.
	            try {
	                ApplicationInfo appInfo = context.getApplicationInfo();
	                String pkg = context.getApplicationContext().getPackageName();
	                AppOpsManager appOps = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
	                int uid = appInfo.uid;

	                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
	                
	                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
	                
	                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
	                
	                // OP_POST_NOTIFICATION is static, so the object passed to get is ignored and
	                // the field's int op code is returned.
	                int value = (int) opPostNotificationValue.get(Integer.class);
	                // Only MODE_ALLOWED counts as enabled; any other mode returns false.
	                return ((int) checkOpNoThrowMethod.invoke(appOps,
	                        new Object[] { value, uid, pkg }) == AppOpsManager.MODE_ALLOWED);
	            } catch (Exception e) {
	                // Blind attempt to call 
	                // checkOpNoThrow failed.
	                e.printStackTrace();
	            }
	        }
	        // Reached below KitKat or after a reflection failure, so an unknown state counts as
	        // enabled.
	        return true;
	    }

	    private static NotificationManager getNotificationManager(Context context) {
	        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    }

}
