package com.evrinex.lmv.controller;

/**
 * Only WalkStatusChanged carries the walking and isEmbedded flags.
 */
public enum LmvViewerBus$WalkthroughEvent$ACTION {
    /**
     * Posted to ask to go back into normal 3d mode (disabling walk)
     */
    DisableWalkthrough,
    /**
     * Posted to signal that the walk mode has just changed
     */
    WalkStatusChanged,
}
