/*
 * Collects a site, user name and password, checks them on the device, then sends a login intent to
 * ExternalLoginService through IntentAccessor and waits for its callback. createIntent puts the
 * message, the reconnect flag and the prefilled names on the intent, and onCreate reads them back.
 * Success returns RESULT_OK to the caller and closes the screen. Failure re-enables the sign-in
 * button and shows the service's message.
 */
package com.evrinex.a360.ui.activities.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.service.account.AccountMode;
import com.evrinex.sdk.controller.service.account.ExternalLoginService;

/**
 * Signs the user in to an external storage site, so its folders show in storage. Opened for a new
 * site, or to sign in again to a known one (its site and user name filled in).
 */
public class BuzzsawLoginActivity extends A360BaseActivity {

    /**
     * The extra keys are prefixed with the class name so they cannot collide with extras that
     * other screens put on intents.
     */
    static final String EXTRA_MESSAGE = "BuzzsawLoginActivity.EXTRA_MESSAGE";
    static final String EXTRA_IS_RECONNECT = "BuzzsawLoginActivity.EXTRA_IS_RECONNECT";
    static final String EXTRA_SITE_NAME = "BuzzsawLoginActivity.EXTRA_SITE_NAME";
    static final String EXTRA_USER_NAME = "BuzzsawLoginActivity.EXTRA_USER_NAME";

    EditText siteField;
    EditText userField;
    EditText passwordField;

    public static Intent createIntent(Activity activity, String message, boolean isReconnect,
                                      String siteName, String userName) {
        final Intent intent = new Intent(activity, BuzzsawLoginActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_IS_RECONNECT, isReconnect);
        intent.putExtra(EXTRA_SITE_NAME, siteName);
        intent.putExtra(EXTRA_USER_NAME, userName);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buzzsaw_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.connect_apps_buzzsaw_name);

        final TextView messageView = (TextView) findViewById(R.id.buzzsaw_login_message);
        final String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        messageView.setText(message);
        // An empty or absent message hides the view, so no blank gap sits above the fields.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        siteField = (EditText) findViewById(R.id.buzzsaw_login_site);
        userField = (EditText) findViewById(R.id.buzzsaw_login_user);
        passwordField = (EditText) findViewById(R.id.buzzsaw_login_password);
        // The fields are prefilled only on a fresh start: after recreation the EditTexts restore
        // what the user typed, and prefilling would overwrite it.
        if (savedInstanceState == null) {
            siteField.setText(getIntent().getStringExtra(EXTRA_SITE_NAME));
            userField.setText(getIntent().getStringExtra(EXTRA_USER_NAME));
        }
        // a known site is signed in to again as it is
        siteField.setEnabled(!getIntent().getBooleanExtra(EXTRA_IS_RECONNECT, false));

        findViewById(R.id.buzzsaw_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    void signIn() {
        // Site and user name are trimmed but the password is not, so spaces around a password are
        // kept as typed. Example: "  site1 " becomes "site1".
        final String site = siteField.getText().toString().trim();
        final String user = userField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        // If any field is empty, the method stops here with one message, before any network use.
        if (site.isEmpty() || user.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.error_field_required, Toast.LENGTH_LONG).show();
            return;
        }
        // Checked before sending, so an offline attempt fails at once with its own message instead
        // of going to the service.
        if (!HttpRequests.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_no_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays disabled until the callback, so repeated taps cannot start a second
        // login. On success the screen finishes; on failure the button is enabled again.
        findViewById(R.id.buzzsaw_login_button).setEnabled(false);
        // Both base urls are read from the remote configuration at the moment of sign-in.
        IntentAccessor.send(this,
                ExternalLoginService.createLoginIntent(this, user, password, site, AccountMode.Buzzsaw,
                        application.getConfiguration().getString("buzzsaw_site_base_url"),
                        application.getConfiguration().getString("buzzsaw_backend_base_url")),
                new ServiceCallback() {
                    @Override
                    public void onServiceSuccess(Bundle extras) {
                        // RESULT_OK comes with an empty intent: the caller learns only that the
                        // sign-in worked.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onServiceFailure(int errorCode, String msg) {
                        findViewById(R.id.buzzsaw_login_button).setEnabled(true);
                        // A failure without a message falls back to the generic unknown-error
                        // text.
                        Toast.makeText(BuzzsawLoginActivity.this,
                                TextUtils.isEmpty(msg) ? getString(R.string.error_unknown) : msg,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}
