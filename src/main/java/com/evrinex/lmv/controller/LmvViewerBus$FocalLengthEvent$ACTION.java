package com.evrinex.lmv.controller;

/**
 * The action decides whether focalLength in the event carries a value.
 */
public enum LmvViewerBus$FocalLengthEvent$ACTION {
    FocalLengthChanged,                        // fired after focal length changed
    FocalLengthReset                        // reset the focal length back to default
}
