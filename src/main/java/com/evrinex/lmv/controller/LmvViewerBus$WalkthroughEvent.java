package com.evrinex.lmv.controller;

import java.io.Serializable;

public class LmvViewerBus$WalkthroughEvent implements Serializable {
    public final LmvViewerBus$WalkthroughEvent$ACTION action;
    public boolean walking, isEmbedded;

    /**
     * Leaves both flags false; used by DisableWalkthrough.
     */
    public LmvViewerBus$WalkthroughEvent(LmvViewerBus$WalkthroughEvent$ACTION action) {
        this.action = action;
    }

    /**
     * Chains to the one-argument constructor so action is assigned in one place.
     */
    public LmvViewerBus$WalkthroughEvent(LmvViewerBus$WalkthroughEvent$ACTION action, boolean walking, boolean isEmbedded) {
        this(action);
        this.walking = walking;
        this.isEmbedded = isEmbedded;
    }

    public static void postDisableWalkthrough() {
        LmvViewerBus.bus.post(new LmvViewerBus$WalkthroughEvent(LmvViewerBus$WalkthroughEvent$ACTION.DisableWalkthrough));
    }

    /**
     * Reports the state as given; nothing here tracks the previous state.
     */
    public static void postWalkStatusChanged(boolean walking, boolean isEmbedded) {
        LmvViewerBus.bus.post(new LmvViewerBus$WalkthroughEvent(LmvViewerBus$WalkthroughEvent$ACTION.WalkStatusChanged, walking, isEmbedded));
    }
}
