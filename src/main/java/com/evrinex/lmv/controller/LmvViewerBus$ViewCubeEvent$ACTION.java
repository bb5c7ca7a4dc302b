package com.evrinex.lmv.controller;

/**
 * Only SelectViewOption and SetViewOption carry data, in touchLocation or viewOption respectively.
 */
public enum LmvViewerBus$ViewCubeEvent$ACTION {
    /**
     * Shows the ViewCube
     */
    ShowViewCube,
    
    /**
     * Hides the ViewCube
     */
    HideViewCube,
    
    /**
     * Selects a view option, by x/y. The viewer chooses which one is selected.
     */
    SelectViewOption,
    
    /**
     * Selects a view option, by integer representation.
     */
    SetViewOption,
}
