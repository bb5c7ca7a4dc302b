/*
 * Click listener that opens the suggestion drop-down of the activity's sign-in email field
 * whenever the view it is registered on is clicked.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.View;

/**
 * OnClickListeners extracted from {@link com.evrinex.a360.ui.activities.Login.LoginActivityBase}
 */
class LoginActivityBase$1 implements View.OnClickListener
{
     /**
      * Owning activity, set once in the constructor; its emailField is read on each click.
      */
     final LoginActivityBase activity;

    LoginActivityBase$1(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.emailField.showDropDown();
    }
}
