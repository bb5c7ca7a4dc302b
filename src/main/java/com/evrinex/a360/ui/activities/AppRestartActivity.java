/*
 * Sends the user to the launcher with NEW_TASK and CLEAR_TASK, which removes every activity of the
 * current task, and then finishes itself. Nothing from before the sign-out stays on the back
 * stack.
 */
package com.evrinex.a360.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;

/**
 * Starts the app again from its launcher in a fresh task, after the user signed out.
 */
public class AppRestartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(this, A360LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
