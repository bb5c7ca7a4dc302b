/*
 * Reply with two strings: url, matched by its name, and requestToken, read from request_token.
 * Either is null if its key is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The page where single sign-on starts, and the token that identifies the attempt.
 */
public class LoginUrlResponse extends BaseResponse {

	public String url;

	@JsonProperty("request_token")
	public String requestToken;
}
