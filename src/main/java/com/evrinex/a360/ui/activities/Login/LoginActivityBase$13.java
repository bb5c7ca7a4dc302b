/*
 * Click handler that calls the activity's signIn, but only when both the sign-in email field and
 * the password field hold text.
 */
package com.evrinex.a360.ui.activities.Login;

import android.text.TextUtils;
import android.view.View;

class LoginActivityBase$13 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$13(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (!TextUtils.isEmpty(activity.emailField.getText()
                .toString())
                && !TextUtils.isEmpty(activity.passwordField
                        .getText().toString()))
        {
            // If either field is empty, the click is ignored and no error is shown.
            activity.signIn();
        }
    }
}
