package com.evrinex.a360.ui.viewpager;

/**
 * Receives the text of both fields when OK or Done is used. Either value may be empty.
 */
public interface CredentialsListener {

    void onCredentials(String user, String password);

}
