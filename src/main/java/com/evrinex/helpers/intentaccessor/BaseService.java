/*
 * Runs intent work on a background thread and reports the outcome through local broadcasts.
 * Callers resolve an action string from the service's manifest meta-data with getAction, may
 * register a receiver for it, then call start. doWakefulWork calls the subclass's doWork and
 * always broadcasts an intent with the same action, carrying a success flag. When the incoming
 * extras hold INTENT_ACCESSOR_TOKEN, a second broadcast under BROADCAST_ACTION_ACCESSOR_BROADCAST
 * carries the full result bundle plus the token, so a listener can match replies to its own
 * requests.
 */
package com.evrinex.helpers.intentaccessor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrinex.helpers.intentaccessor.internal.WakefulService;

/**
 * A base {@link WakefulService} that will broadcast intents given an action.
 * <p/>
 * The intents will include a {@value BROADCAST_FINISHED_IS_SUCCESS} boolean in the {@link Intent#getExtras()}, which will be true if
 * {@link #doWork(String, Bundle)} returned a successful {@link ServiceResult}, false otherwise.
 */
public abstract class BaseService extends WakefulService {


    /**
     * The same tag that is passed to the WakefulService constructor.
     */
    public final String TAG;


    /**
     * Extra key on the incoming intent. Its presence, not its value, triggers the second
     * broadcast, and its string value is echoed back under BROADCAST_INTENT_ACCESSOR_TOKEN.
     */
    public static final String INTENT_ACCESSOR_TOKEN = "INTENT_ACCESSOR_TOKEN";
    public static final String BROADCAST_INTENT_ACCESSOR_TOKEN = "BROADCAST_INTENT_ACCESSOR_TOKEN";
   /**
     * Success flag of the broadcast sent with the action of the handled intent.
     */
    @Deprecated
    public static final String BROADCAST_FINISHED_IS_SUCCESS = "com.evrinex.sdk.controller.service.BaseService.BROADCAST_FINISHED_IS_SUCCESS";
   /**
     * Special action that will be broadcast when the handled intent carries {@link #INTENT_ACCESSOR_TOKEN}.
     */
    public static final String BROADCAST_ACTION_ACCESSOR_BROADCAST = "BROADCAST_ACTION_ACCESSOR_BROADCAST";
    public static final String BROADCAST_INTENT_SERVICE_RESULT_BUNDLE = "BROADCAST_INTENT_SERVICE_RESULT_BUNDLE";
    public static final String BROADCAST_INTENT_ERROR_CODE = "BROADCAST_INTENT_ERROR_CODE";
    public static final String BROADCAST_INTENT_ERROR_MSG_TO_USER = "BROADCAST_INTENT_ERROR_MSG_TO_USER";

    /**
     * Gets the action for a given action key.
     * <p/>
     * The action is read from the meta-data of the given service's manifest entry, using the string resource as the meta-data key.
     */
    public static String getAction(Context context, int actionKeyResId, Class cls) {
        // Turns the resource id into the meta-data key and the class into its name, then defers to
        // the string overload.
        return getAction(context, context.getString(actionKeyResId), cls.getName());
    }

    protected static String getAction(Context context, String metaKey, String className) {
        // Stays empty when the component is not found or has no meta-data. It becomes null when
        // the meta-data exists but lacks the key, because Bundle.getString returns null for a
        // missing key, so callers must handle both.
        String result = "";
        try {
            PackageManager pm = context.getPackageManager();
            // The component is looked up in this app's own package, so className must name a
            // service declared in this app's manifest.
            ComponentName cn = new ComponentName(context.getPackageName(), className);
            if (pm != null) {
                ServiceInfo info = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    result = info.metaData.getString(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Helper method that will get the action and register a {@link android.content.BroadcastReceiver} for it, if one is given.
     */
    protected static String getActionAndRegisterReceiver(Context context, int actionKeyResId, Class cls, BroadcastReceiver receiver) {
        String action = getAction(context, actionKeyResId, cls);
        if (receiver != null) {
            // Registered with LocalBroadcastManager, so the receiver only hears broadcasts sent in
            // this process, such as those from doWakefulWork; the caller must unregister it.
            IntentFilter filter = new IntentFilter(action);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
        return action;
    }

    public static void start(Context context, Intent intent) {
        // TextUtils.isEmpty rejects both null and empty actions, which covers either failed result
        // of getAction.
        if (TextUtils.isEmpty(intent.getAction())) {
            throw new IllegalArgumentException("Can't send an empty action to service. " + "Are you sure the action is in your manifest?");
        }
        sendWakefulWork(context, intent);
    }

    public BaseService(String tag) {
        super(tag);
        TAG = tag;
        // Intents are not redelivered if the process dies mid-work. Together with
        // START_NOT_STICKY, lost work is not replayed.
        setIntentRedelivery(false);
    }

    /**
     * Check if the passed in action equals the action that would be pulled given this service and the string resource id that represents the key.
     */
    public boolean actionEqual(int actionId, String action) {
        String equalAction = getServiceIntentAction(actionId);
        // Returns false when the meta-data lookup yields null. An empty string from a missing
        // component equals only an empty action.
        return equalAction != null && equalAction.equals(action);
    }

    /**
     * Get an action from this service's manifest meta-data given a generic key.
     *
     * @param metaKey will be a meta-key in the manifest
     */
    protected String getServiceIntentAction(int metaKey) {
        return getServiceIntentAction(getString(metaKey));
    }

    protected String getServiceIntentAction(String metaKey) {
        return getAction(this, metaKey, this.getClass().getName());
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        boolean fromBroadcaster = false;
        if (intent.getExtras() != null && intent.getExtras().containsKey(INTENT_ACCESSOR_TOKEN)) {
            fromBroadcaster = true;
        }

        // Lowers the worker thread's priority so long work competes less with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The result intent reuses the incoming action, so receivers registered for that action
        // through getActionAndRegisterReceiver receive it.
        Intent result = new Intent(intent.getAction());
        ServiceResult serviceResult = null;
        try {
            // Any exception from doWork is caught here. serviceResult then stays null, and the
            // finally block reports failure.
            serviceResult = doWork(intent.getAction(), intent.getExtras());
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // True only for a non-null result whose isSuccess is true. This broadcast is sent
            // whether doWork succeeded, failed or threw.
            result.putExtra(BROADCAST_FINISHED_IS_SUCCESS, serviceResult != null && serviceResult.isSuccess());
            LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(result);

            if (fromBroadcaster) {
                if (serviceResult == null) {
                    // Ensures the accessor broadcast always carries a result bundle, even when
                    // doWork threw or returned null.
                    serviceResult = ServiceResult.failure();
                }
                Intent broadcastIntent = new Intent(BROADCAST_ACTION_ACCESSOR_BROADCAST);
                broadcastIntent.putExtras(serviceResult.toBundle());
                // fromBroadcaster is true only when extras were non-null, so this read has a
                // bundle to read from.
                broadcastIntent.putExtra(BROADCAST_INTENT_ACCESSOR_TOKEN, intent.getExtras().getString(INTENT_ACCESSOR_TOKEN));
                LocalBroadcastManager.getInstance(BaseService.this).sendBroadcast(broadcastIntent);
            }
        }

    }

    /**
     * Subclasses should put their work here. This will execute on a background thread.
     *
     * @return the result of the work. If null, or if the work throws, a failure is broadcast.
     */
    protected abstract ServiceResult doWork(String action, Bundle bundle);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Not sticky: if the system kills the service, it is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

}
