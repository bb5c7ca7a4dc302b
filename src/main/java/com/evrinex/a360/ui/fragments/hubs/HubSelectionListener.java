/*
 * Callback that HubEntityBinder calls with the hub of a clicked row.
 */
package com.evrinex.a360.ui.fragments.hubs;

import com.evrinex.sdk.model.entities.HubEntity;

public interface HubSelectionListener {
    void onHubSelected(HubEntity hubEntity);
}
