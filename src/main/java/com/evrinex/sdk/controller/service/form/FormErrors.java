/*
 * Holds the string resource ids that LoginForm shows as toasts; the fields are public and mutable,
 * and LoginForm skips any toast whose id is 0.
 */
package com.evrinex.sdk.controller.service.form;

import com.evrinex.a360.R;

public final class FormErrors {

    public int requiredMessage;
    public int invalidPasswordMessage;
    public int invalidEmailMessage;

    public FormErrors() {
        this.requiredMessage = R.string.error_field_required;
        this.invalidPasswordMessage = R.string.error_invalid_password;
        this.invalidEmailMessage = R.string.error_invalid_email;
    }

}
