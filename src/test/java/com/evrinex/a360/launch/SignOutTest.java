/*
 * Signs in, picks sign out from the main page's menu and presses the confirmation dialog's
 * positive button. The account must survive while the dialog is open and be gone after the click,
 * with the introduction screen current.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.evrinex.a360.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign out from the main page's menu, after its confirmation, back to the start. */
public class SignOutTest extends LaunchTestBase {

    @Test
    public void signOutAsksFirstThenForgetsTheAccountAndStartsOver() {
        Activity main = signIn("leaving@example.com", "secret123");
        shadowOf(main).clickMenuItem(R.id.menu_action_sign_out);
        host.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog alone removes nothing; the account is still listed until the positive
        // button is pressed.
        assertEquals(1, AccountManager.get(app).getAccounts().length);

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        assertEquals("IntroductionActivity", host.current().getClass().getSimpleName());
    }
}
