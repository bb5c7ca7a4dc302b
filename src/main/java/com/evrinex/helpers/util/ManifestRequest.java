/*
 * Serializable bundle of the inputs for one manifest load, every field set once in the
 * constructor. The headers map is stored by reference, so later changes the caller makes to it
 * show through. The field's type is HashMap, which is Serializable, so the whole request
 * serializes together with its headers and strings.
 */
package com.evrinex.helpers.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Where ManifestLoader reads a model's manifest: the model URL, the file to fall back on, the
 * model's prefix, the headers sent with each download and whether separators are plain.
 */
public final class ManifestRequest implements Serializable {

    private static final long serialVersionUID = -3115212734640213512L;

    public final String url;
    public final String fallbackPath;
    public final String prefix;
    public final HashMap<String, String> headers;
    public final boolean plainSeparator;

    public ManifestRequest(String url, String fallbackPath, String prefix, HashMap<String, String> headers, boolean plainSeparator) {
        this.url = url;
        this.fallbackPath = fallbackPath;
        this.prefix = prefix;
        this.headers = headers;
        this.plainSeparator = plainSeparator;
    }
}
