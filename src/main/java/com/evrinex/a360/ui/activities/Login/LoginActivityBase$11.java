package com.evrinex.a360.ui.activities.Login;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

class LoginActivityBase$11 implements TextView.OnEditorActionListener
{
     final LoginActivityBase activity;

    LoginActivityBase$11(final LoginActivityBase value)
    {
        this.activity = value;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Submits on Enter key-down (keycode 66, action 0) or the IME Done action (6), and only
        // when both email and password are non-empty.
        if (((event != null && event.getKeyCode() == 66 && event.getAction() == 0) || actionId == 6) 
                && !TextUtils.isEmpty(activity.emailField.getText()
                        .toString())
                && !TextUtils.isEmpty(activity.passwordField.getText()
                        .toString()))
        {
            activity.signIn();
            return true;
        }
        return false;
    }
}
