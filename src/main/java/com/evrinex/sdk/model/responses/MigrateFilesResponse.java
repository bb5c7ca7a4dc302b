/*
 * Reply whose items sit one level down, in body.items. Both body and items are null when their
 * keys are absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;

import java.util.ArrayList;

/**
 * The files of the old storage that the server migrated.
 */
public class MigrateFilesResponse extends BaseResponse {

	public Body body;

	public static class Body {
		public ArrayList<MigrateFileItemResponse> items;
	}
}
