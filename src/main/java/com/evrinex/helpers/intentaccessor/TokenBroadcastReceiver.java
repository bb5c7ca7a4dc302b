/*
 * Handles each local broadcast carrying a service reply: finds the caller's callback by the
 * reply's token, removes it from IntentAccessor's shared map, and dispatches the reply as a
 * failure or a success. A reply counts as a failure when it has either error key, and as a success
 * only when it has the result bundle key without any error key. A reply with neither, or one
 * without a token, throws IllegalArgumentException.
 */
package com.evrinex.helpers.intentaccessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class TokenBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Bundle receivedResult = intent.getExtras();
        if (!receivedResult.containsKey("BROADCAST_INTENT_ACCESSOR_TOKEN"))
        {
            throw new IllegalArgumentException("Service didn't respond with his token as required");
        }

        String token = receivedResult.getString("BROADCAST_INTENT_ACCESSOR_TOKEN");
        // An unknown or already handled token gives a null callback; the reply is still parsed,
        // but no callback is notified.
        ServiceCallback callback = IntentAccessor.callbacks.get(token);
        IntentAccessor.callbacks.remove(token);

        // The idle listener runs before the callback does, as soon as the map is empty, and is
        // cleared so it fires only once.
        if(!IntentAccessor.hasPendingRequests() && IntentAccessor.idleListener != null)
        {
            IntentAccessor.idleListener.onIdle();
            IntentAccessor.idleListener = null;
        }

        Bundle result = receivedResult.getBundle("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE");
        if (receivedResult.containsKey("BROADCAST_INTENT_ERROR_CODE") ||
                receivedResult.containsKey("BROADCAST_INTENT_ERROR_MSG_TO_USER"))
        {
            // With only the message key present, getInt returns the Bundle default of 0 as the
            // code.
            int errorCode = receivedResult.getInt("BROADCAST_INTENT_ERROR_CODE");
            String msg = receivedResult.getString("BROADCAST_INTENT_ERROR_MSG_TO_USER");
            if (callback != null) {
                if (callback instanceof ServiceCallbackWithResult) {
                    ((ServiceCallbackWithResult) callback).onServiceFailureWithResult(errorCode, msg, result);
                } else {
                    callback.onServiceFailure(errorCode, msg);
                }

                // Callbacks that also implement BundleHandler get the result bundle after the
                // failure or success call.
                if (callback instanceof BundleHandler) {
                    ((BundleHandler) callback).onBundle(result);
                }
            }
        }
        else if (receivedResult.containsKey("BROADCAST_INTENT_SERVICE_RESULT_BUNDLE"))
        {
            if (callback != null)
            {
                callback.onServiceSuccess(result);

                if (callback instanceof BundleHandler) {
                    ((BundleHandler) callback).onBundle(result);
                }

            }
        }
        else
        {
            throw new IllegalArgumentException("Service didn't respond with a fail or success broadcast");
        }
    }
}
