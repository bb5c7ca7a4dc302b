/*
 * Wraps an activity feed: the paginated activities under "activity_info" and the related user info
 * under "users_info".
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.helpers.intentaccessor.internal.PaginatedResponse;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ActivitiesResponse extends BaseResponse implements PaginatedResponse, Serializable {
	
	private static final long serialVersionUID = -36794733331910L;

	@JsonProperty("activity_info")
	public ActivitiesInfo activityInfo;
	
	@JsonProperty("users_info")
	public BaseApiEntitiesList<UserInfoEntity> userInfo;


	/**
	 * Paging code reaches the page data here. The result is null until "activity_info" has been
	 * deserialized.
	 */
	@Override
	public AbstractPaginatedResponse getPaginationResponse() {
		return this.activityInfo;
	}
}
