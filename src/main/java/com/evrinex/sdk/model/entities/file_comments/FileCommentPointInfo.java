/*
 * Serializable comment point that holds one list of strings, read from the JSON key "id". The list
 * starts empty, so a reply without that key leaves an empty list rather than null.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point a comment is pinned to: its x, y and z coordinates, as text.
 */
public class FileCommentPointInfo implements Serializable {

    private static final long serialVersionUID = -5407187520637195818L;

    @JsonProperty("id")
    public List<String> id = new ArrayList<>();
}
