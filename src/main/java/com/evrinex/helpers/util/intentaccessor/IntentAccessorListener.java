/*
 * Adapter that funnels ServiceCallback's two callbacks into the single abstract onResult. Both
 * adapters are final, so subclasses only implement onResult. On success the service's extras
 * bundle is passed through as it is, while a failure builds a fresh bundle that holds only the
 * message.
 */
package com.evrinex.helpers.util.intentaccessor;

import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.ServiceCallback;

/**
 * A ServiceCallback told of both outcomes in one place: the code is 0 on success, the error code
 * otherwise, and a failure's bundle carries the message under IntentResources.RESULT_ERROR_HINT.
 */
public abstract class IntentAccessorListener implements ServiceCallback {

    public abstract void onResult(long code, Bundle data);

    @Override
    public final void onServiceSuccess(Bundle extras) {
        onResult(0, extras);
    }

    @Override
    public final void onServiceFailure(int errorCode, String msg) {
        final Bundle data = new Bundle();
        data.putString(IntentResources.RESULT_ERROR_HINT, msg);
        onResult(errorCode, data);
    }
}
