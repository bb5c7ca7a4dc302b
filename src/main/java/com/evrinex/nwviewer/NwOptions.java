/*
 * Plain value holder with four public, mutable settings and no validation, so a field holds null
 * if a caller passed null.
 */
package com.evrinex.nwviewer;

import java.io.Serializable;

/**
 * Display options the view hands to native code in setDisplayOptionsAndSubmitToViewer. Serializable,
 * so the settings dialog can carry one in its arguments and edit its fields in place.
 */
public class NwOptions implements Serializable {
    /**
     * A fixed version id, so serialized copies stay readable as long as the class keeps a
     * compatible layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Java serializes enum fields by constant name, so renaming a constant breaks reading older
     * serialized options, while reordering constants does not.
     */
    public enum OrbitTypesEnum { CONSTRAINT, FREE }

    public enum WalkThroughEnum { WALKTHROUGH_OFF, WALKTHROUGH_WITHOUT_GRAVITY, WALKTHROUGH_WITH_GRAVITY }

    public enum BackgroundTypeEnum { LIGHT, DARK }

    public OrbitTypesEnum orbitType;
    public WalkThroughEnum walkType;
    public BackgroundTypeEnum backgroundType;
    public boolean isHorizonVisible;

    public NwOptions(OrbitTypesEnum orbitType, WalkThroughEnum walkType, BackgroundTypeEnum backgroundType,
            boolean isHorizonVisible) {
        this.orbitType = orbitType;
        this.walkType = walkType;
        this.backgroundType = backgroundType;
        this.isHorizonVisible = isHorizonVisible;
    }

    /**
     * The options a view gets when its creator passes none: upright orbit, no walkthrough, light
     * background, no horizon.
     */
    public static NwOptions getOtherOptions() {
        // Returns a new instance on each call, so a caller that edits its fields does not change
        // the defaults that other callers get.
        return new NwOptions(OrbitTypesEnum.CONSTRAINT, WalkThroughEnum.WALKTHROUGH_OFF, BackgroundTypeEnum.LIGHT, false);
    }
}
