/*
 * Focus listener that shows the sign-up email field's suggestion drop-down on focus gain and
 * dismisses it on focus loss, the same pattern as the sign-in email listener.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

class LoginActivityBase$3 implements View.OnFocusChangeListener
{
     final LoginActivityBase activity;

    LoginActivityBase$3(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
        	activity.signUpEmailField.showDropDown();
        }
        else
        {
            activity.signUpEmailField.dismissDropDown();
        }
    }
}
