/*
 * Receives two calls from UserSession.logout: onLogoutStart after stored user data is cleared, and
 * onLogoutEnd after the hub is reset.
 */
package com.evrinex.sdk;

public interface SessionListener {

    void onLogoutStart();

    void onLogoutEnd();

}
