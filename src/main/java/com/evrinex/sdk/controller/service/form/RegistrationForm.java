/*
 * Extends the login form with first name, last name and company for sign-up. It reuses the
 * parent's email and password validation and connection check, but replaces isFilled with a
 * presence check over four of the values.
 */
package com.evrinex.sdk.controller.service.form;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.EditText;

public final class RegistrationForm extends LoginForm {

    public final String firstName;
    public final String lastName;
    private final EditText firstNameField;
    private final EditText lastNameField;
    public final String company;
    private final EditText companyField;
    
    public RegistrationForm(final Resources resources,
            final String firstName,
            final EditText firstNameField,
            final String lastName,
            final EditText lastNameField,
            final String email,
            final EditText emailField,
            final String password,
            final EditText passwordField,
            final String company,
            final EditText companyField) {

        // The byte overload leaves errors null, so validate on this form returns false without
        // showing any toast.
        super(resources, email, password, emailField, passwordField, (byte) 0);

        this.firstName = firstName;
        this.lastName = lastName;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.company = company;
        this.companyField = companyField;
        strictValidation = true;
    }

    /**
     * Company is not required and no minimum password length applies: any non-empty password
     * counts, unlike the parent's default of 3.
     */
    @Override
    public final boolean isFilled() {
        return !TextUtils.isEmpty(password) &&
               !TextUtils.isEmpty(email) &&
               !TextUtils.isEmpty(firstName) &&
               !TextUtils.isEmpty(lastName);
    }

    /**
     * Returns the same value as getEmail, as getLoginPassword does for getPassword.
     */
    public final String getLoginEmail() {
        return this.email;
    }

    public final String getLoginPassword() {
        return this.password;
    }
    
}
