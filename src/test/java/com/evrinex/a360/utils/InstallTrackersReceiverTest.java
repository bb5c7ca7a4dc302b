/*
 * Sends the install-referrer broadcast to the app and checks that this one broadcast reaches both
 * analytics libraries: Mixpanel's referral preferences receive the campaign's utm_source, and a
 * start of Google Analytics' campaign service carries the full referrer string.
 */
package com.evrinex.a360.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.CampaignTrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackersReceiverTest {

    @Test
    public void installReferrerIsHandedToBothTrackers() {
        Application app = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=newsletter&utm_campaign=spring";
        // the store broadcasts the referrer to the receiver the manifest names once the app is installed
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // Broadcasts are delivered on the main looper, so it is drained before their effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Mixpanel keeps the campaign for its super properties
        assertEquals("newsletter", app.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo", Context.MODE_PRIVATE)
                .getString("utm_source", null));
        // Google Analytics hands it to its campaign service
        Intent campaign = shadowOf(app).getNextStartedService();
        assertEquals(CampaignTrackingService.class.getName(), campaign.getComponent().getClassName());
        assertEquals(referrer, campaign.getStringExtra("referrer"));
    }
}
