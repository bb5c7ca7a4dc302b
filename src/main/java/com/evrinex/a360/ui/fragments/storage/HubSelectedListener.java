/*
 * Callback that tells the host which hub the user just picked.
 */
package com.evrinex.a360.ui.fragments.storage;

import com.evrinex.sdk.model.entities.HubEntity;

public interface HubSelectedListener {
    void onHubSelected(HubEntity hubEntity);
}
