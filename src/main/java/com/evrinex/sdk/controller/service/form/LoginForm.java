/*
 * Holds the email and password from a sign-in screen and decides whether they are usable. isFilled
 * is a cheap presence check, validate applies the email pattern and an eight-character password
 * rule and can toast errors, and checkConnection reports a missing network to the screen. The
 * constructor used sets the minimum length for isFilled and whether errors can be shown.
 */
package com.evrinex.sdk.controller.service.form;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.network.HttpRequests;

import java.io.Serializable;

public class LoginForm implements Serializable {

	protected final String email;
    protected final String password;
    protected final EditText emailField, passwordField;
    protected final Resources resources;
    protected boolean strictValidation;
    protected int minPasswordLength;
    protected FormErrors errors;   
    
    /**
     * With no FormErrors, validation failures return false silently, and isFilled needs at least 3
     * password characters.
     */
    public LoginForm(final Resources resources, final String email, final String password,
    		final EditText emailField, final EditText passwordField) {
        this.email = email;
        this.password = password;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.resources = resources;
        strictValidation = false;
        minPasswordLength = 3;
        this.errors = null;
    }

    /**
     * The byte argument only selects this overload; it delegates to the five-argument constructor
     * and gets the same defaults.
     */
    public LoginForm(final Resources resources, final String email, final String password,
    		final EditText emailField, final EditText passwordField, final byte ignored) {
        this(resources, email, password, emailField, passwordField);
    }
    
    /**
     * Here minPasswordLength is 0, so isFilled accepts any non-empty password, and toasts come
     * from the given errors.
     */
    public LoginForm(final Resources resources, final String email, final String password,
    		final EditText emailField, final EditText passwordField, final FormErrors errors) {
        this.email = email;
        this.password = password;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.resources = resources;
        strictValidation = false;
        minPasswordLength = 0;
        this.errors = errors;
    }

    public final String getPassword() {
    			
        return password;
    }
    
    /**
     * Uses minPasswordLength, not validate's rule: with the default of 3, "abc" counts as filled
     * yet still fails validate's 8-character check.
     */
    public boolean isFilled() {
        final boolean passwordOk;
        if (TextUtils.isEmpty(password)) {
            passwordOk = false;
        } else {
            if (password.length() < minPasswordLength) {
                passwordOk = false;
            } else {
                passwordOk = true;
            }
        }
        return !TextUtils.isEmpty(email) && passwordOk;
    }
    
    /**
     * Checks the email first and skips the password when the email fails, so at most one toast
     * shows per call. The password must be non-null, since its check calls length() on it.
     */
    public final boolean validate(Context context) {

        boolean success = true;
        
        final boolean emailOk = validateEmail(email, context);
        if (emailOk) {
            final boolean passwordOk = validatePassword(password, context);
            if (!passwordOk) {
                success = false;
            }
        } else {
            success = false;
        }
        
        return success;
    }

    /**
     * The 8-character minimum is fixed here and independent of minPasswordLength.
     */
    private boolean validatePassword(final String password, Context context) {

        boolean ok = true;
        
        final FormErrors errors = this.errors;
        if (password.length() < 8) {
            ok = false;
            // A toast shows only when errors were given and the id is non-zero, so setting an id
            // to 0 silences that message.
            if ((errors != null) && (errors.invalidPasswordMessage != 0)) {
            	Toast.makeText(context, errors.invalidPasswordMessage, Toast.LENGTH_LONG).show();
            }
        }
        
        return ok;
    }

    private boolean validateEmail(final String email, Context context) {

        boolean ok = true;
        
        final FormErrors errors = this.errors;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ok = false;
            if ((errors != null) && (errors.invalidEmailMessage != 0)) {
            	Toast.makeText(context, errors.invalidEmailMessage, Toast.LENGTH_LONG).show();
            }
        }
        
        return ok;
    }

    /**
     * True when a network is up; otherwise the screen is told that there is no connection.
     */
    public final <T extends Context & ConnectionStatusInterface> boolean checkConnection(final T screen) {
        // The generic bound lets one object serve both as the Context for the network check and as
        // the receiver of onNoConnection.
        if (HttpRequests.isNetworkConnected(screen)) {
            return true;
        }
        screen.onNoConnection();
        return false;
    }

    public final String getEmail() {
        return email;
    }
    
}
