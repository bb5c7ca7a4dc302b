/*
 * Lists eight length display units, five imperial feet and inch forms and three metric ones, each
 * bundling the string resource shown as its label, the viewer units constant of the same name and
 * the string resource logged as its analytics value. The constructor only copies its three
 * arguments into package-visible fields, so each constant's data is fixed by its declaration line.
 */
package com.evrinex.a360.ui.fragments.measure;

import com.evrinex.a360.R;
import com.evrinex.lmv.ui.fragments.LmvFragment;

enum LengthUnit {
    /**
     * Declaration order is the ordinal order, so values() returns the constants in this sequence,
     * starting with decimal feet and ending with millimeters.
     */
    DecimalFeet(R.string.measure_tool_settings_unit_decimal_feet, LmvFragment.ViewerMeasureUnitsEnum.DecimalFeet, R.string.analytics_value_measure_unit_decimal_feet),
    FeetAndFractionInches(R.string.measure_tool_settings_unit_feet_and_fraction_inches, LmvFragment.ViewerMeasureUnitsEnum.FeetAndFractionInches, R.string.analytics_value_measure_unit_feet_and_fraction_inches),
    FeetAndDecimalInches(R.string.measure_tool_settings_unit_feet_and_decimal_inches, LmvFragment.ViewerMeasureUnitsEnum.FeetAndDecimalInches, R.string.analytics_value_measure_unit_feet_and_decimal_inches),
    DecimalInches(R.string.measure_tool_settings_unit_decimal_inches, LmvFragment.ViewerMeasureUnitsEnum.DecimalInches, R.string.analytics_value_measure_unit_decimal_inches),
    FractionInches(R.string.measure_tool_settings_unit_fraction_inches, LmvFragment.ViewerMeasureUnitsEnum.FractionInches, R.string.analytics_value_measure_unit_fraction_inches),
    Meters(R.string.measure_tool_settings_unit_meters, LmvFragment.ViewerMeasureUnitsEnum.Meters, R.string.analytics_value_measure_unit_meters),
    Centimeters(R.string.measure_tool_settings_unit_centimeters, LmvFragment.ViewerMeasureUnitsEnum.Centimeters, R.string.analytics_value_measure_unit_centimeters),
    Millimeters(R.string.measure_tool_settings_unit_millimeters, LmvFragment.ViewerMeasureUnitsEnum.Millimeters, R.string.analytics_value_measure_unit_millimeters);

    int labelRes;
    LmvFragment.ViewerMeasureUnitsEnum viewerValue;
    int analyticsRes;

    LengthUnit(int labelRes, LmvFragment.ViewerMeasureUnitsEnum viewerValue, int analyticsRes) {
        this.labelRes = labelRes;
        this.viewerValue = viewerValue;
        this.analyticsRes = analyticsRes;
    }

}
