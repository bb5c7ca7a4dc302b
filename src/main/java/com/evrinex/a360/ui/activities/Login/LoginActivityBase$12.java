/*
 * Click listener that opens the suggestion drop-down of the activity's sign-up email field.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

class LoginActivityBase$12 implements View.OnClickListener
{
     final LoginActivityBase activity;

    LoginActivityBase$12(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.signUpEmailField.showDropDown();
    }
}
