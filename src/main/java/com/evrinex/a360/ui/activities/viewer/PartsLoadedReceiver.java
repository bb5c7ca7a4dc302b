/*
 * Reacts to parts-list broadcasts by calling onPartsLoaded on the activity. It does so only when
 * the broadcast's model URL equals the current sheet's file URL and the action is the
 * successful-load one. Broadcasts without extras, for other models, with other actions, or
 * arriving with no current sheet are ignored.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinex.lmv.controller.service.PartsListService;

final class PartsLoadedReceiver extends BroadcastReceiver {
    final ViewerActivity activity;

    PartsLoadedReceiver(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            final String uri = intent.getExtras().getString(PartsListService.BROADCAST_EXTRA_MODEL_URL);
            if (activity.currentSheet != null && uri != null && uri.equals(activity.currentSheet.getFileUrl())) {
                if (PartsListService.BROADCAST_PARTS_LOADED_SUCCESSFULLY.equals(intent.getAction())) {
                    activity.onPartsLoaded();
                }
            }
        }
    }
}
