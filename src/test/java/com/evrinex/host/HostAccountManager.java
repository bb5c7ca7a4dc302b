/*
 * Answers AccountManager.addAccount in tests by finding the app's own authenticator service
 * through the package manager, building and binding it with Robolectric, and calling the
 * authenticator's addAccount directly. The answer is wrapped in a future that is already done. A
 * returned intent is started on the given activity at once, but the callback is posted to a
 * looper, so it runs only when that looper next processes its messages.
 */
package com.evrinex.host;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The system's part of AccountManager.addAccount, which Robolectric fakes: it binds the app's
 * authenticator service (the one its manifest declares), hands the request to that
 * authenticator, starts the screen it answers with when an activity was given, and returns its
 * answer to the caller's callback. Set for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        final Bundle result;
        try {
            // No response object is passed, so the returned Bundle is the only way the answer
            // comes back. Null options are replaced by an empty Bundle.
            result = authenticator().addAccount(null, accountType, authTokenType, requiredFeatures,
                    addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            // Any failure, including a reflection error or an app with no matching service,
            // surfaces as an unchecked exception thrown from addAccount itself.
            throw new IllegalStateException(e);
        }
        if (activity != null && result.containsKey(AccountManager.KEY_INTENT)) {
            activity.startActivity((Intent) result.getParcelable(AccountManager.KEY_INTENT));
        }
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public Bundle getResult() { return result; }
            public Bundle getResult(long timeout, TimeUnit unit) { return result; }
        };
        if (callback != null) {
            // Posting instead of calling keeps the callback out of addAccount, as on a device.
            // Without a handler, the main looper is used.
            new Handler(handler == null ? Looper.getMainLooper() : handler.getLooper()).post(() -> callback.run(future));
        }
        return future;
    }

    /**
     * A new service instance is built on every call, so no authenticator state carries over from
     * one addAccount to the next. Only the first service that answers the authenticator action in
     * the app's package is used.
     */
    private static AbstractAccountAuthenticator authenticator() throws ReflectiveOperationException {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(bind, 0);
        Class<?> cls = Class.forName(services.get(0).serviceInfo.name);
        @SuppressWarnings("unchecked")
        IBinder binder = Robolectric.buildService((Class<android.app.Service>) cls, bind).create().get().onBind(bind);
        // The binder is the authenticator's own transport, an inner class that holds it.
        Field outer = binder.getClass().getDeclaredField("this$0");
        // The field is private, so access is opened before the enclosing authenticator is read
        // from the binder.
        outer.setAccessible(true);
        return (AbstractAccountAuthenticator) outer.get(binder);
    }
}
