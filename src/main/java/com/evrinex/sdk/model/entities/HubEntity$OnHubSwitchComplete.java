package com.evrinex.sdk.model.entities;

/**
 * Outcome of switchHubEntity. When a listener is given, exactly one method is called per switch.
 */
public interface HubEntity$OnHubSwitchComplete {
    void switchSuccessful();
    void onHubNotFound();
}
