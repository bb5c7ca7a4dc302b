/*
 * Exposes measurement settings and state held in native code, such as topology availability,
 * linear and angular display units and formats, and decimal precision. Every method calls native
 * code directly on the caller's thread, and no state is kept on the Java side.
 */
package com.evrinex.nwviewer;

import android.content.Context;

public class NwMeasureTool {

    /**
     * Neither argument is stored, so this tool does not depend on any particular view.
     */
    public NwMeasureTool(Context context, NwView glView) {
    }

    public boolean hasTopology() {
        return nativeHasTopology();
    }

    public boolean isMeasureAvailableIn2DFile() {
        // Measuring in a 2D file is reported as available exactly when the native side has model
        // viewport transforms.
        return nativeHasModelViewportTransforms();
    }

    public void clearMeasurement() {
        nativeClearMeasurement();
    }

    native protected boolean nativeHasTopology();
    native protected boolean nativeHasModelViewportTransforms();
    native protected void nativeClearMeasurement();

    /**
     * These codes are meant for the format argument of setAngularUnitsForDisplay, and AngularUnits
     * gives the codes for its units argument.
     */
    static public class AngularDisplayFormat {
        public static final int FORMAT_DECIMAL = 0;
        public static final int FORMAT_MINUTES_SECONDS = 1;
    }
    static public class AngularUnits {
        public static final int DEGREES = 0;
        public static final int RADIANS = 1;
    }

    public void setAngularUnitsForDisplay(int units, int format) {
        nativeSetAngularDisplayUnits(units, format);
    }

    public int getAngularDisplayFormat() { return nativeGetAngularDisplayFormat(); }
    public int getAngularDisplayUnits() {
        return nativeGetAngularDisplayUnit();
    }

    /**
     * No constants are defined here for linear unit codes; the raw ints go unchanged to
     * nativeSetDisplayUnits.
     */
    public void setLinearUnitsForDisplay(int displayUnits, int format) {
        nativeSetDisplayUnits(displayUnits, format);
    }

    public int getLinearDisplayFormat() { return nativeGetLinearDisplayFormat(); }
    public int getLinearDisplayUnits() { return nativeGetDisplayLinearUnit(); }

    public int getFileLinearUnitCode() { return nativeGetFileLinearUnits(); }

    protected native void nativeSetAngularDisplayUnits(int unit, int format);
    protected native int nativeGetAngularDisplayFormat();
    protected native int nativeGetAngularDisplayUnit();

    protected native void nativeSetDisplayUnits(int unitCode, int format);
    protected native int nativeGetLinearDisplayFormat();
    protected native int nativeGetFileLinearUnits();
    protected native int nativeGetDisplayLinearUnit();
    protected native int nativeGetDecimalPlacesPref();
    protected native void nativeSetDecimalPlacesPref(int decimalPlaces);

    public int getMeasurementPrecision() {
        return nativeGetDecimalPlacesPref();
    }

    public void setMeasurementPrecision(int decimalPlace) {
        nativeSetDecimalPlacesPref(decimalPlace);
    }
}
