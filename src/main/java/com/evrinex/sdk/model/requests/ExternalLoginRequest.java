/*
 * Request body for signing in to an external site. Jackson writes its five strings under
 * snake_case keys such as site_name and backend_base_url. The constructor copies its arguments in
 * order without checks, so a null argument becomes a null field.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sign-in body for an external storage site.
 */
public class ExternalLoginRequest {

    @JsonProperty("email")
    public String email;
    @JsonProperty("password")
    public String password;
    @JsonProperty("site_name")
    public String siteName;
    @JsonProperty("site_base_url")
    public String siteBaseUrl;
    @JsonProperty("backend_base_url")
    public String backendBaseUrl;

    public ExternalLoginRequest(String email, String password, String siteName, String siteBaseUrl, String backendBaseUrl) {
        this.email = email;
        this.password = password;
        this.siteName = siteName;
        this.siteBaseUrl = siteBaseUrl;
        this.backendBaseUrl = backendBaseUrl;
    }
}
