/*
 * Request body for a new project, serialized as "name" and "community_type". The constructor
 * passes the int code through without any check of its range.
 */
package com.evrinex.sdk.model.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a new project: its name and community type code.
 */
public class CreateProjectRequest {

    @JsonProperty("name")
    public String name;
    @JsonProperty("community_type")
    public int communityType;

    public CreateProjectRequest(String name, int communityType) {
        this.name = name;
        this.communityType = communityType;
    }
}
