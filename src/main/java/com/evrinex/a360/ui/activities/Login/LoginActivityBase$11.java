/*
 * Editor-action listener that lets the keyboard submit the sign-in form by calling the activity's
 * signIn. Returning true marks the action as consumed, so the editor's default handling is
 * skipped.
 */
package com.evrinex.a360.ui.activities.Login;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginActivityBase$11 implements TextView.OnEditorActionListener
{
     final LoginActivityBase activity;

    LoginActivityBase$11(final LoginActivityBase activity)
    {
        this.activity = activity;
    }

    /**
     * The event can be null when the action comes from the soft keyboard's action button, so it is
     * null-checked before its key code is read.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Submits on Enter key-down or the IME Done action, and only when both email and password
        // are non-empty.
        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) 
                && !TextUtils.isEmpty(activity.emailField.getText()
                        .toString())
                && !TextUtils.isEmpty(activity.passwordField.getText()
                        .toString()))
        {
            activity.signIn();
            return true;
        }
        // Any other key, or an Enter or Done with an empty field, returns false and goes on to
        // default handling.
        return false;
    }
}
