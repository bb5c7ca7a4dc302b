/*
 * Adds the event's start time in ms and its location; like other subclass fields, these are kept
 * only in the content JSON.
 */
package com.evrinex.sdk.model.entities.activity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An event announced in a project.
 */
public class EventAct extends ActivityEntity {

    @JsonProperty("start_time_ms")
    public Long startTimeMs;
    public String location;

    @Override
    public String getEntityType() {
        return "3";
    }
}
