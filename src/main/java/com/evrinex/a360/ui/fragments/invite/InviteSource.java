package com.evrinex.a360.ui.fragments.invite;

/**
 * An enum representing what user interface the user clicked on to open the project invitation dialog.
 */
public enum InviteSource {
    /**
     * Reported as the info source; anything else logs quick actions.
     */
    Info,
    QuickActions
}
