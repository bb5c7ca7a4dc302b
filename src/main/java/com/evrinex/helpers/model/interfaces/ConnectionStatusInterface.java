/*
 * Three callbacks, one for each status kind: working, absent or slow.
 */
package com.evrinex.helpers.model.interfaces;

/**
 * Told of each connection status broadcast.
 */
public interface ConnectionStatusInterface {
    void onConnectionOK();

    void onNoConnection();

    void onSlowConnection();
}
