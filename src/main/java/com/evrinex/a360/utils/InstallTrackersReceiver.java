package com.evrinex.a360.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

/**
 * Simple Broadcast Receiver that forwards the Intent request to multiple install trackers.
 *
 */
public class InstallTrackersReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the install intent to each tracker's receiver.
        new InstallReferrerReceiver().onReceive(context, intent);
        // Both receivers get the same Intent instance in this order, so any change the first makes
        // to it reaches the second.
        new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
    }
}
