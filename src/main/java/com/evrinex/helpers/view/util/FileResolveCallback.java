/*
 * Receives the path and name of a uri once it has been resolved.
 */
package com.evrinex.helpers.view.util;

public interface FileResolveCallback {
    void onFileResolved(String path, String name);
}
