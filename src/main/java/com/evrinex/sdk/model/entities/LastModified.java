/*
 * Records a modification time in milliseconds together with the user who made it, both mapped to
 * JSON. The one-argument constructor takes the user from the current UserSession's account info,
 * or null when there is none.
 */
package com.evrinex.sdk.model.entities;

import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.responses.AccountInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LastModified implements Serializable {

	private static final long serialVersionUID = -9145465714022213340L;

	@JsonProperty("modified_ms")
	public Long modified_ms;

	@JsonProperty("user_info")
	public UserInfoEntity userInfo;

	public LastModified() {
	}

	public LastModified(Long modified_ms) {
		this.modified_ms = modified_ms;
		AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
		this.userInfo = (accountInfo != null) ? accountInfo.userInfo : null;
	}

	public LastModified(Long modified_ms, UserInfoEntity userInfo) {
		this.modified_ms = modified_ms;
		this.userInfo = userInfo;
	}

}
