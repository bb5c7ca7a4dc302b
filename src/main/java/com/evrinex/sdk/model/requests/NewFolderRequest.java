/*
 * Request body with one field, the folder name, written under the JSON key "name".
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a new folder: its name.
 */
public class NewFolderRequest {

    @JsonProperty("name")
    public String name;

    public NewFolderRequest(String name) {
        this.name = name;
    }
}
