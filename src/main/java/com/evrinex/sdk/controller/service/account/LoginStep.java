/*
 * Login progress steps; code is the value sent in progress broadcasts.
 */
package com.evrinex.sdk.controller.service.account;

public enum LoginStep {
    GetHubs(1),
    CreateFirstProject(2);

    public final int code;

    LoginStep(int code) {
        this.code = code;
    }


}
