/*
 * Hosts SettingsFragment as the whole content view.
 */
package com.evrinex.a360.ui.activities.preferences;

import android.app.Activity;
import android.os.Bundle;

import com.evrinex.a360.ui.fragments.settings.SettingsFragment;

/**
 * The settings screen.
 */
public class PreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation: after recreation the fragment manager
        // restores it, and replacing it again would discard the restored instance's state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
