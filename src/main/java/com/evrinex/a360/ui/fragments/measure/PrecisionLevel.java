/*
 * Defines six rounding steps, each holding the step as display text, its count of decimal places
 * and an analytics string resource; the place count equals the digits after the point, so "0.001"
 * pairs with 3 and "0" with 0.
 */
package com.evrinex.a360.ui.fragments.measure;

import com.evrinex.a360.R;

enum PrecisionLevel {
    P0("0", 0, R.string.analytics_value_measure_precision_0),
    P01("0.1", 1, R.string.analytics_value_measure_precision_01),
    P001("0.01", 2, R.string.analytics_value_measure_precision_001),
    P0001("0.001", 3, R.string.analytics_value_measure_precision_0001),
    P00001("0.0001", 4, R.string.analytics_value_measure_precision_00001),
    P000001("0.00001", 5, R.string.analytics_value_measure_precision_000001);

    String value;
    int decimalPlaces;
    int analyticsRes;

    PrecisionLevel(String value, int decimalPlaces, int analyticsRes) {
        this.value = value;
        this.decimalPlaces = decimalPlaces;
        this.analyticsRes = analyticsRes;
    }
}
