/*
 * Outcome of the WebGL check. Preferences store and compare value, with Unknown as the default.
 */
package com.evrinex.a360.ui.activities.viewer;

public enum WebGlSupportStatus {
    Unknown(-2),
    NotSupported(-1), SupportedDisabled(0), Supported(1);

    public int value;

    private WebGlSupportStatus(int value) {
        this.value = value;
    }
}
