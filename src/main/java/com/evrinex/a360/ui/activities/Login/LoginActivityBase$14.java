/*
 * Editor-action listener that starts sign-up on an Enter key-down.
 */
package com.evrinex.a360.ui.activities.Login;

import android.view.KeyEvent;
import android.widget.TextView;

class LoginActivityBase$14 implements TextView.OnEditorActionListener
{
     final LoginActivityBase activity;

    LoginActivityBase$14(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only an Enter key-down event counts, so IME actions with a null event return false, and
        // no field is checked for emptiness before signUp.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            activity.signUp();
            return true;
        }
        return false;
    }
}
