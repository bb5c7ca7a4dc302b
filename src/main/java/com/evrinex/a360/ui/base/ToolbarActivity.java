/*
 * Makes the layout's toolbar the support action bar and refreshes the inherited actionBar field so
 * later calls such as setHomeButtonArrow act on it. It also records the screen in the static
 * currentInstance and reports failures either as a long toast or through
 * application.showWrongServerVersion.
 */
package com.evrinex.a360.ui.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.helpers.network.HttpRequests;

/**
 * A screen whose layout carries its own toolbar as the action bar.
 */
public abstract class ToolbarActivity extends A360BaseActivity {

    /**
     * The toolbar screen alive now, cleared by the screen when it is destroyed.
     */
    public static ToolbarActivity currentInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        // Looked up only after super.onCreate; with no toolbar view, actionBar keeps what the base
        // class set.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }
    }

    /**
     * Shows the up arrow in place of the home button, or takes it away.
     */
    public void setHomeButtonArrow(final boolean isHomeButtonArrow) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeButtonArrow);
        }
    }

    /**
     * Tells the user what the server answered.
     */
    public void handleError(final BaseResponse.Error error) {
        // A null error or an empty message falls back to error_unknown.
        final String message = error == null || TextUtils.isEmpty(error.message)
                ? getString(R.string.error_unknown) : error.message;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Offline, says so (when asked to check the connection); online, the server refused this
     * version of the app, so tells the user to update it.
     */
    public final void showErrorOrConnectionCheck(final boolean checkConnection) {
        // With checkConnection false the connection is never tested, so the wrong-version path
        // always runs; with true and offline only the no_internet toast shows.
        if (checkConnection && !HttpRequests.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            application.showWrongServerVersion(this);
        }
    }
}
