/*
 * Reply holding the external token and the actions node, kept as its JSON text. Jackson ignores
 * actionsJson as a property, so only setActions fills it, and it does so only when the node is
 * non-null.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The token for an external storage site, and the actions of its root folder as raw JSON.
 */
public class ExternalLoginResponse extends BaseResponse {

	@JsonProperty("external_token")
	public String externalToken;

	@JsonIgnore
	public String actionsJson;

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		if (actions != null) {
			this.actionsJson = actions.toString();
		}
	}
}
