/*
 * Retry handler: clears the error state, counts the attempt in retryCount, hides the error views
 * and the retry button, then reloads the sheet.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

import com.evrinex.helpers.util.AppUtils;

final class RetryClickListener implements View.OnClickListener {
    final ViewerActivity activity;

    RetryClickListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.clearErrorState();
        activity.retryCount++;
        activity.hideErrorViews();
        AppUtils.gone(activity.retryButton);
        activity.reloadSheet();
    }
}
