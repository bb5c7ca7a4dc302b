package com.evrinex.lmv.ui.fragments;

/**
 * Each constant pairs a unit code with a format code, in that order.
 */
public enum LmvFragment$ViewerMeasureAngleEnum {
    DecimalDegrees(0, 0),
    MinutesAndSecondsDegrees(0, 1),
    Radians(1, 0);

    int unit;
    int format;

    LmvFragment$ViewerMeasureAngleEnum(int unit, int format) {
        this.unit = unit;
        this.format = format;
    }
}
