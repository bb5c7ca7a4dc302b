/*
 * A static gate run before an action that adds content. It reads the session's current hub and
 * refuses when its entitlement status is Suspended, showing a long toast that includes the hub's
 * name.
 */
package com.evrinex.a360.controller.hub;

import android.content.Context;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.HubEntity;

/**
 * Checks that the current hub may take new content: a hub whose subscription is suspended may not.
 */
public final class HubStatusChecker {

    private HubStatusChecker() {
    }

    /**
     * @return true when the action may go on; false after telling the user the hub's
     * subscription is suspended.
     */
    public static boolean checkHubAccess(final UserSession session, final Context context) {
        final HubEntity hub = session.getHub();
        // A missing hub lets the action go on; only a hub explicitly marked Suspended blocks it.
        // Calling equals on the constant means a null status is handled without an exception.
        if (hub != null && HubEntity.HubEntitlementStatus.Suspended.equals(hub.entitlementStatus)) {
            Toast.makeText(context,
                    String.format(context.getResources().getString(R.string.error_monetization_hub_suspended_subscription), hub.name),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
