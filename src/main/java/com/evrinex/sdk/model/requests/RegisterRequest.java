/*
 * Sign-up body: five strings serialized under user_name, password, first_name, last_name and
 * email. The constructor takes them in that same order, so swapping two string arguments still
 * compiles but sends each value under the wrong key.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-up body; the password is RSA-encrypted by the caller.
 */
public class RegisterRequest {

    @JsonProperty("user_name")
    public String userName;
    @JsonProperty("password")
    public String password;
    @JsonProperty("first_name")
    public String firstName;
    @JsonProperty("last_name")
    public String lastName;
    @JsonProperty("email")
    public String email;

    public RegisterRequest(String userName, String password, String firstName, String lastName, String email) {
        this.userName = userName;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
