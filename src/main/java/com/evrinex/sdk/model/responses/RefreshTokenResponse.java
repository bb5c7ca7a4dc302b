/*
 * Token refresh response: new lifetimes for the user and refresh tokens, a deprecated user token,
 * and the refresh actions kept as raw JSON text. The actions are only stored here as a string, the
 * form AccountInfo.setRefreshActions accepts.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.BaseNovaModel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class RefreshTokenResponse extends BaseResponse {

	@JsonProperty("expires_in")
	public Long userTokenExpiresIn;
	
	@JsonProperty("refresh_token_expires_in")
	public Long refreshTokenExpiresIn;

	
	@JsonProperty("user_token")
	@Deprecated
	public String userToken;
	
	@JsonIgnore
	public String actionsFromRefreshJson;
	
	
	
	@JsonSetter("actions")
	public void setRefreshTokenActions(JsonNode actions) {
		// A null node leaves the earlier actions text unchanged.
		if (actions != null) {
			actionsFromRefreshJson = actions.toString();
		}
	}
	
	/**
	 * The same keys as AccountInfo's columns, minus refresh_token.
	 */
	public class COLUMNS extends BaseNovaModel.COLUMNS {
    	
    	public static final String USER_TOKEN = "user_token";
    	
    	public static final String EXPIRES_IN = "expires_in";
    	public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
    	
    	public static final String ACTIONS = "actions";
    	
    }

}
