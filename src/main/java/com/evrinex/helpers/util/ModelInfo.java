package com.evrinex.helpers.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Where a model's manifest is read from: the model's url and guid, the resource url to fall back
 * on, the headers to send and whether paths use plain separators (see ManifestRequest).
 */
public class ModelInfo implements Serializable {

    private static final long serialVersionUID = -3115212734640213512L;

    public String url;
    public String guid;
    public String resourceUrl;
    public HashMap<String, String> headers;
    public boolean plainSeparator;
}
