/*
 * Jackson binding for metadata JSON: a sheet id plus layers keyed by string, each layer holding a
 * name; unknown fields are ignored at both levels.
 */
package com.evrinex.lmv.controller.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaDataContent {
    public HashMap<String, Layer> layers;
    public String sheet_id;

    public MetaDataContent() {
        layers = new HashMap<>();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Layer {
        public String name;
    }
}
