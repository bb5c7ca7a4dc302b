/*
 * Request body with one field, content, written under the JSON key "content" and stored unchanged.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a comment on an activity.
 */
public class AddCommentActivityRequest {

    @JsonProperty("content")
    public String content;

    public AddCommentActivityRequest(String content) {
        this.content = content;
    }
}
