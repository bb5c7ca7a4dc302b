/*
 * Reply that adds one string to BaseResponse, read from analytics_id. It is null when the key is
 * absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The id under which the user's analytics are recorded.
 */
public class AnalyticsResponse extends BaseResponse {

	@JsonProperty("analytics_id")
	public String analyticsId;
}
