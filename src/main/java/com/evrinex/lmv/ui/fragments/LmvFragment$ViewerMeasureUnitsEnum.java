package com.evrinex.lmv.ui.fragments;

/**
 * Each constant holds a unit code and a format code; DecimalFeet and DecimalInches carry the same
 * pair.
 */
public enum LmvFragment$ViewerMeasureUnitsEnum {
    DecimalFeet(3, 0),
    FeetAndFractionInches(3, 2),
    FeetAndDecimalInches(3, 6),
    DecimalInches(3, 0),
    FractionInches(3, 2),
    Meters(0, 0),
    Centimeters(1, 0),
    Millimeters(2, 0);

    int unit;
    int format;

    LmvFragment$ViewerMeasureUnitsEnum(int unit, int format) {
        this.unit = unit;
        this.format = format;
    }
}
