/*
 * The message is fixed at construction, but the listener is read only when the task runs; with no
 * listener at that moment, the message is dropped.
 */
package com.evrinex.nwviewer;

/**
 * Hands a native loader message to the status listener on the UI thread.
 */
final class LoadMessageTask implements Runnable {

    private final NwView mNwView;
    private final String mMessage;

    LoadMessageTask(NwView nwView, String message) {
        mNwView = nwView;
        mMessage = message;
    }

    @Override
    public void run() {
        if (mNwView.mStatusCallbacks != null) {
            mNwView.mStatusCallbacks.onLoadMessage(mMessage);
        }
    }
}
