/*
 * Callback that TokenBroadcastReceiver fires once no requests remain pending.
 */
package com.evrinex.helpers.intentaccessor;

public interface IdleListener {
    public void onIdle();
}
