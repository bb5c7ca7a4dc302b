/*
 * Serializable holder for two strings, filled by Jackson from JSON or directly through the
 * constructor.
 */
package com.evrinex.sdk.controller.service.content.DownloadFile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class OpenFileIntentData implements Serializable {

    public String activityToOpenFile;

    public String intentExtraForFileEntity;

    @JsonCreator
    public OpenFileIntentData(@JsonProperty("activityToOpenFile") String activityToOpenFile, @JsonProperty("IntentExtraForFileEntity") String intentExtraForFileEntity) {
        this.activityToOpenFile = activityToOpenFile;
        this.intentExtraForFileEntity = intentExtraForFileEntity;
    }
}
