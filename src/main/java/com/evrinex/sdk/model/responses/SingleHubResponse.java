/*
 * Reply that maps hub_info to a single HubEntity in hubEntity. The field is null when the reply
 * has no such key.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.HubEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One hub, as the server returns it after creating it.
 */
public class SingleHubResponse extends BaseResponse {

	@JsonProperty("hub_info")
	public HubEntity hubEntity;
}
