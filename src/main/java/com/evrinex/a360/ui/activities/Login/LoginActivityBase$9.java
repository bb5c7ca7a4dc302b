/*
 * Dialog button listener that carries the sign-up email into the sign-in email field, lets the
 * activity prepare sign-in, then shows the sign-in view.
 */
package com.evrinex.a360.ui.activities.Login;

import android.content.DialogInterface;

class LoginActivityBase$9 implements DialogInterface.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$9(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The email is copied first, so prepareSignInFromSignUp and showSignIn(false, false) run
        // with it already in place.
        activity.emailField.setText(activity.signUpEmailField
                .getText());
        activity.prepareSignInFromSignUp();
        activity.showSignIn(false, false);
    }
}
