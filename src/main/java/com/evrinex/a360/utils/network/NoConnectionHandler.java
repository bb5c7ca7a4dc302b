/*
 * Shows a long toast with the no-internet text on the activity given at construction; every
 * onNoConnection call shows a fresh toast.
 */
package com.evrinex.a360.utils.network;

import android.app.Activity;
import android.widget.Toast;

import com.evrinex.a360.R;

/**
 * Tells the user that a screen needing the network has none.
 */
public final class NoConnectionHandler {

    private final Activity activity;

    public NoConnectionHandler(final Activity activity) {
        this.activity = activity;
    }

    public void onNoConnection() {
        Toast.makeText(activity, R.string.network_no_internet_connection, Toast.LENGTH_LONG).show();
    }
}
