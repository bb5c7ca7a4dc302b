/*
 * Reply carrying the nodes as one string, matched by its field name.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;

/**
 * The nodes (model tree) of a 3D sheet.
 */
public class NodeResponse extends BaseResponse {

	public String nodes;
}
