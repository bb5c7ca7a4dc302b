/*
 * Keeps the device awake across the hand-off from a sender to an IntentService worker.
 * sendWakefulWork acquires one process-wide, reference-counted partial wake lock and starts the
 * resolved service. onHandleIntent runs doWakefulWork on the worker thread and then releases one
 * hold, even when the work throws. Each successful send thus pairs with one release, and a send
 * whose start fails drops its own hold.
 */
package com.evrinex.helpers.intentaccessor.internal;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.List;

/**
 * An IntentService that holds a wake lock from sendWakefulWork until doWakefulWork has run.
 * Work is sent by action; the action is resolved to this package's service that declares it.
 */
public abstract class WakefulService extends IntentService {

    private static final String LOCK_NAME = "com.evrinex.helpers.intentaccessor.internal.WakefulService";
    /**
     * Created lazily by getLock and shared by every subclass and caller in the process; the
     * synchronized creation keeps it to a single instance.
     */
    private static PowerManager.WakeLock lockStatic;

    public WakefulService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        PowerManager.WakeLock lock = getLock(context);
        lock.acquire();
        ComponentName started = null;
        try {
            started = context.startService(createExplicitFromImplicitIntent(context, intent));
        } finally {
            // startService returns null when no service matched, and then no onHandleIntent will
            // release, so the hold taken above is dropped here. This also runs when startService
            // throws, before the exception propagates.
            if (started == null && lock.isHeld()) {
                lock.release();
            }
        }
    }

    /**
     * Names the component of this package that handles the intent's action, as services must be
     * started explicitly.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        if (implicitIntent.getComponent() != null) {
            return implicitIntent;
        }
        Intent query = new Intent(implicitIntent).setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(query, 0);
        // With no match or with several matches, the returned intent is restricted to this package
        // but names no component.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return query;
        }
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(resolveInfo.get(0).serviceInfo.packageName, resolveInfo.get(0).serviceInfo.name));
        return explicitIntent;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(getApplicationContext());
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
