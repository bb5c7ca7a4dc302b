/*
 * Paginated list of project entities; all behavior comes from the generic base class.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.sdk.model.entities.ProjectEntity;

public class ProjectsResponse extends AbstractPaginatedResponse<ProjectEntity> {

}
