/*
 * Paginated wiki entries, plus the user info list read from the "users_info" key. Paging comes
 * from the generic base class.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WikiResponse extends AbstractPaginatedResponse<WikiEntity> {

	@JsonProperty("users_info")
	public BaseApiEntitiesList<UserInfoEntity> userInfo;
	
}
