package com.evrinex.a360.ui.activities;

import com.evrinex.a360.ui.activities.Login.LoginActivityBase;

/**
 * The sign-in and sign-up screen.
 */
public class LoginActivity extends LoginActivityBase {
}
