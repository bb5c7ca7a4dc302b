/*
 * Extra keys for the error code and the user-facing error message; IntentAccessorListener also
 * stores failure messages under RESULT_ERROR_HINT.
 */
package com.evrinex.helpers.util.intentaccessor;

/**
 * Extras of a failed service answer, as TokenBroadcastReceiver receives them.
 */
public final class IntentResources {

    public static final String RESULT_ERROR_CODE = "BROADCAST_INTENT_ERROR_CODE";

    public static final String RESULT_ERROR_HINT = "BROADCAST_INTENT_ERROR_MSG_TO_USER";

    private IntentResources() {
    }
}
