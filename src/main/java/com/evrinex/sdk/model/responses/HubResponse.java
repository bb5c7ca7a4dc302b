/*
 * Reply that maps hubs to a list of HubEntity. The actions node goes through setActions and is
 * kept as its JSON text. actionsJson is ignored as a property, so it stays null unless a non-null
 * actions node arrives.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.HubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The user's hubs, and the actions of the list (createHub) as raw JSON.
 */
public class HubResponse extends BaseResponse {

	@JsonProperty("hubs")
	public BaseApiEntitiesList<HubEntity> hubsList;

	@JsonIgnore
	public String actionsJson;

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		if (actions != null) {
			this.actionsJson = actions.toString();
		}
	}
}
