/*
 * Reply for a public link. public_url maps to publicUrl, and enabled and downloadable map to
 * primitives that default to false when absent. A non-null actions node is kept as JSON text
 * through setActions. isLinkEnabled only returns the enabled field.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * A file's public link: its url, whether it is switched on and whether the file may be
 * downloaded through it, with the link's actions as raw JSON.
 */
public class PublicLinkResponse extends BaseResponse implements Serializable {

	@JsonProperty("public_url")
	public String publicUrl;

	public boolean enabled;

	public boolean downloadable;

	@JsonIgnore
	public String actionsJson;

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		if (actions != null) {
			this.actionsJson = actions.toString();
		}
	}

	public boolean isLinkEnabled() {
		return enabled;
	}
}
