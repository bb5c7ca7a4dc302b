/*
 * A Runnable whose run method does nothing; the constructor only stores the activity.
 */
package com.evrinex.a360.ui.activities.viewer;

final class NoOpRunnable implements Runnable {
    final ViewerActivity activity;

    NoOpRunnable(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // NoOp
    }
}
