/*
 * Gives ServiceCallback implementers an empty onBundle hook they override when they want the
 * result bundle.
 */
package com.evrinex.helpers.intentaccessor;

import android.os.Bundle;

public abstract class BundleHandler implements ServiceCallback {

    /**
     * Hook for a result bundle; does nothing by default.
     */
    public void onBundle(Bundle b) {

    }

}
