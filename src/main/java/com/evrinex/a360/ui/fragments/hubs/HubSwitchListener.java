/*
 * Callbacks on the host activity: a switch when no requests are pending, a select otherwise.
 */
package com.evrinex.a360.ui.fragments.hubs;

import com.evrinex.sdk.model.entities.HubEntity;

public interface HubSwitchListener {
    void onHubSwitch(HubEntity hubEntity);
    void onHubSelect(HubEntity hubEntity);
}
