/*
 * Jackson target for one activity reply. On top of BaseResponse it maps activity_info to an
 * ActivityEntity and users_info to a list of UserInfoEntity. Either field stays null when its key
 * is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One activity, as the server returns it after fetching or commenting on it, with its users.
 */
public class ActivityResponse extends BaseResponse {

	@JsonProperty("activity_info")
	public ActivityEntity activityInfo;

	@JsonProperty("users_info")
	public BaseApiEntitiesList<UserInfoEntity> userInfo;
}
