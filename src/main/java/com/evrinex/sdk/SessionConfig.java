/*
 * Plain holder of public fields with no constructor logic, so anything not set keeps the Java
 * defaults: null for the strings and the class, false for the booleans, and 0 for appVersion.
 */
package com.evrinex.sdk;

/**
 * What the app tells the session about itself: its account type and sign-in screen, whether the
 * user token is kept in memory, and how the network client reaches and signs in to the api.
 */
public class SessionConfig {

    /** the account type under which the user's account is kept in the AccountManager */
    public String accountType;
    /** the screen the AccountManager opens to add the account */
    public Class authenticatorActivity;
    /** whether getToken keeps the token in UserSession.cachedToken */
    public boolean cacheToken;

    /** the api address the network client sends its requests to */
    public String apiHostUrl;
    /** whether an expired session signs in again with the stored password */
    public boolean enableAutoLogin;
    public String apiConsumerKey;
    public String apiConsumerSecret;
    public int appVersion;
    public String acceptLanguage;
    public String webViewerVersion;
}
