/*
 * Receives a finished download's local path, or null when no file resulted.
 */
package com.evrinex.a360.utils;

public interface DownloadCallback {
    public void onDownloadComplete(String path);
}
