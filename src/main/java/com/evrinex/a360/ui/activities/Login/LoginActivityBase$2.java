/*
 * Focus listener that shows the sign-in email field's suggestion drop-down while the watched view
 * has focus and dismisses it once focus leaves.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

class LoginActivityBase$2 implements View.OnFocusChangeListener
{
     final LoginActivityBase activity;

    LoginActivityBase$2(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
        	activity.emailField.showDropDown();
        }
        else
        {
        	activity.emailField.dismissDropDown();
        }
    }
}
