/*
 * Int codes for the login (1) and signup (2) actions, which AuthAnalytics.trackAuthenticate
 * compares against.
 */
package com.evrinex.a360.utils;

public final class AuthAction {
    public static final int LOGIN = 1;

    public static final int SIGNUP = 2;

    private static final int[] VALUES = new int[] { LOGIN, SIGNUP

    };

    protected AuthAction() {
    }
}
