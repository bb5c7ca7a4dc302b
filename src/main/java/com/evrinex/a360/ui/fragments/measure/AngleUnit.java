/*
 * Enumerates the three angle display choices, each pairing a label string resource, the matching
 * viewer angle enum value and an analytics string resource, kept in package-visible fields set
 * once by the constructor.
 */
package com.evrinex.a360.ui.fragments.measure;

import com.evrinex.a360.R;
import com.evrinex.lmv.ui.fragments.LmvFragment;

enum AngleUnit {
    DecimalDegrees(R.string.measure_tool_settings_angle_decimal_degrees, LmvFragment.ViewerMeasureAngleEnum.DecimalDegrees, R.string.analytics_value_measure_angle_decimal_degrees),
    MinutesAndSecondsDegrees(R.string.measure_tool_settings_angle_minutes_and_seconds_degrees, LmvFragment.ViewerMeasureAngleEnum.MinutesAndSecondsDegrees, R.string.analytics_value_measure_angle_minutes_and_seconds_degrees),
    Radians(R.string.measure_tool_settings_angle_radians, LmvFragment.ViewerMeasureAngleEnum.Radians, R.string.analytics_value_measure_angle_radians);

    int labelRes;
    /**
     * Carries the choice over to the viewer; each constant maps to the viewer constant of the same
     * name.
     */
    LmvFragment.ViewerMeasureAngleEnum viewerValue;
    int analyticsRes;

    AngleUnit(int labelRes, LmvFragment.ViewerMeasureAngleEnum viewerValue, int analyticsRes) {
        this.labelRes = labelRes;
        this.viewerValue = viewerValue;
        this.analyticsRes = analyticsRes;
    }
}
