/*
 * The url allows a different header for each resource, and failure allows a refused header to be
 * renewed.
 */
package com.evrinex.nwviewer;

/**
 * Gives NwView.doOAuth the authorization header for a model resource url. failure is true when
 * the previous header was refused.
 */
public interface AuthorizationInterface {

    String getAuthorizationHeader(String url, boolean failure);
}
