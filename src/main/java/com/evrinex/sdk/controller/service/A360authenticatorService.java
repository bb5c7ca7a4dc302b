/*
 * Binds the account authenticator: each bind builds a new AccountAuthenticator around this service
 * and returns its binder, whatever the intent.
 */
package com.evrinex.sdk.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrinex.sdk.controller.authenticator.AccountAuthenticator;

public class A360authenticatorService extends Service {

	@Override
    public IBinder onBind(final Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
