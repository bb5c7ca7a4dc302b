/*
 * Walks one login activity through three sign-up submissions, each made by fill. A too-short
 * password is refused with a toast. An e-mail the stub server already knows brings up a dialog
 * offering sign-in. A new e-mail creates the user and reaches the main page. fill types the same
 * names every time and varies only e-mail and password, so the first name stored on the server
 * confirms what the form sent.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up from the introduction: an invalid password, a registered e-mail, then a new account. */
public class SignUpTest extends LaunchTestBase {

    @Test
    public void signUpRefusesAWeakPasswordOffersSignInForAKnownEmailAndCreatesTheAccount() {
        // Creating this user beforehand is what makes the second submission collide with a
        // registered e-mail.
        server.store().createUser("taken@example.com", null, null);
        launch();
        host.current().findViewById(R.id.activity_introduction_signup).performClick();
        host.settle();
        Activity login = host.current();
        // The sign-up button opens the login screen in its sign-up form, where the create-account
        // row stays hidden.
        assertFalse("the sign-up form has no create-account row", login.findViewById(R.id.createAccountBtn).isShown());

        fill(login, "taken@example.com", "short");
        assertEquals(app.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());

        fill(login, "taken@example.com", "secret123");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        // Accepting the offer must close every dialog, the progress one included, and switch to
        // the sign-in form with the e-mail carried over, as the checks below show.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no progress dialog is left", dialog.isShowing());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.signInContainer).getVisibility());
        assertEquals("taken@example.com", ((TextView) login.findViewById(R.id.email)).getText().toString());

        fill(login, "fresh@example.com", "secret123");
        assertEquals("MainPageActivity", host.current().getClass().getSimpleName());
        assertEquals("Ada", server.store().userByEmail("fresh@example.com").firstName);
    }

    /**
     * Fills all four sign-up fields and clicks the button. It then settles so the server's answer
     * and any screen change are handled before the caller checks.
     */
    private void fill(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.sign_up_name)).setText("Ada");
        ((TextView) login.findViewById(R.id.sign_up_sur_name)).setText("Lovelace");
        ((TextView) login.findViewById(R.id.sign_up_email)).setText(email);
        ((TextView) login.findViewById(R.id.password_sign_up)).setText(password);
        login.findViewById(R.id.sign_up_button).performClick();
        host.settle();
    }
}
