/*
 * Click listener that calls the activity's signUp with no check of the sign-up fields, unlike the
 * sign-in click handler.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

class LoginActivityBase$15 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$15(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.signUp();
    }
}
