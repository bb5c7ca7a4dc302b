/*
 * Paginated list of activity entities; all paging comes from the generic base class.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public class ActivitiesInfo extends AbstractPaginatedResponse<ActivityEntity> {
}
