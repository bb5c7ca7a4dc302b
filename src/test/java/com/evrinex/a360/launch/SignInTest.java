/*
 * Drives sign-in twice against the stub server, first with the stored user flagged so the password
 * is refused, then with the flag cleared and the same form resubmitted. The checks cover the error
 * toast, the empty device account list, the closed progress dialog, and finally the main page with
 * its one account.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.AccountManager;
import android.app.Activity;

import com.evrinex.a360.R;
import com.evrinex.host.AppStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in from the introduction with wrong, then good credentials. */
public class SignInTest extends LaunchTestBase {

    @Test
    public void wrongCredentialsAreRefusedOnTheSignInScreenGoodOnesReachTheMainPage() {
        // Setting passwordChanged on the stored user makes the first attempt fail, so signIn
        // returns the screen still current afterwards, here the login activity.
        server.store().createUser("known@example.com", null, null).passwordChanged = true;
        Activity login = signIn("known@example.com", "old-secret1");
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertEquals(app.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        assertFalse("the progress dialog is gone", ShadowDialog.getLatestDialog().isShowing());

        server.store().userByEmail("known@example.com").passwordChanged = false;
        // The form still holds the typed credentials, so one click resubmits them; settle lets the
        // request and the switch to the main page complete before the checks.
        login.findViewById(R.id.sign_in_button).performClick();
        host.settle();
        assertEquals("MainPageActivity", host.current().getClass().getSimpleName());
        assertEquals("known@example.com", AccountManager.get(app).getAccounts()[0].name);
    }
}
