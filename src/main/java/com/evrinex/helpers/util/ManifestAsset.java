/*
 * Mutable holder with public fields. The constructor fills the model URL, guid, path and message,
 * the message taken from name. The url and localPath fields stay null and timestamp stays 0 until
 * a caller sets them.
 */
package com.evrinex.helpers.util;

/**
 * One asset of a model's manifest: found under the name held in message, stored at path beside
 * the model's URL, then downloaded from url to localPath.
 */
public final class ManifestAsset {
    public String modelUrl;
    public String modelGuid;
    public String path;
    public String message;
    public String url;
    public String localPath;
    public long timestamp;

    public ManifestAsset(String modelUrl, String modelGuid, String path, String name) {
        this.modelUrl = modelUrl;
        this.modelGuid = modelGuid;
        this.path = path;
        this.message = name;
    }
}
