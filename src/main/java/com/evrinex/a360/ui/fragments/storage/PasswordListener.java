/*
 * Receives the password typed in the dialog, or its cancellation.
 */
package com.evrinex.a360.ui.fragments.storage;

public interface PasswordListener {
    void onPasswordEntered(String password);
    void onCancelled();
}
