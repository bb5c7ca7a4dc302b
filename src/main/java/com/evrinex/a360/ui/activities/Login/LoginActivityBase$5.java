/*
 * Text watcher shared by the sign-in and sign-up forms: on every text change it asks the activity
 * to refresh the buttons of the form chosen by flag.
 */
package com.evrinex.a360.ui.activities.Login;

import android.text.Editable;
import android.text.TextWatcher;

class LoginActivityBase$5 implements TextWatcher
{
     final LoginActivityBase activity;
     /**
      * true selects the sign-in button update and false the sign-up one, fixed at construction.
      */
     final boolean flag;

    LoginActivityBase$5(LoginActivityBase activity, boolean flag)
    {
        this.activity = activity;
        this.flag = flag;
    }

    /**
     * Only onTextChanged does work; TextWatcher requires the other two callbacks, and they are
     * left empty.
     */
    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (flag)
            activity.updateButtonsOnSignInFieldsChanged();
        else
            activity.updateButtonsOnSignUpFieldsChanged();
    }
}
