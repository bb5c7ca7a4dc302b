/*
 * Request body wrapping one string under the key upload_response. The constructor stores that
 * string unchanged.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks for the information of a file just uploaded, passing on what the upload answered.
 */
public class NewNitrogenAndBuzzsawFileRequest {

    @JsonProperty("upload_response")
    public String uploadResponse;

    public NewNitrogenAndBuzzsawFileRequest(String uploadResponse) {
        this.uploadResponse = uploadResponse;
    }
}
