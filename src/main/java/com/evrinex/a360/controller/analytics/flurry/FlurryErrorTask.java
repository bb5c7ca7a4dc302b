/*
 * Reports one error to Flurry when run. FlurryTracker.logError posts it to the main looper, and
 * the enabled check happens at run time rather than when it is posted.
 */
package com.evrinex.a360.controller.analytics.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

final class FlurryErrorTask implements Runnable {
    final FlurryTracker tracker;
    final Context context;
    final Throwable error;
    final String message;
    final String errorId;

    FlurryErrorTask(final FlurryTracker tracker, final Context context, final Throwable error, final String errorId, final String message) {
        this.tracker = tracker;
        this.context = context;
        this.error = error;
        this.errorId = errorId;
        this.message = message;
    }

    @Override
	public final void run() {
		if (tracker.isEnabled(context)) {
			Throwable t = error;
			// A null error is swapped for a placeholder Throwable, so onError always receives one.
			if (t == null) {
				t = new Throwable("Placeholder, doesn't existing");
			}
			try {
				FlurryAgent.onError(errorId, message, t);
			} catch (Exception e) {
                final String tag = FlurryTracker.TAG;
			}
		}
	}
}
