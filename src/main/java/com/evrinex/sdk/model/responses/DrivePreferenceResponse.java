/*
 * Reply that maps show_drive to a primitive boolean, which is false when the key is absent. It
 * also maps drive_folder to a FolderEntity, which is null when absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the hub's drive is shown, and the drive's root folder.
 */
public class DrivePreferenceResponse extends BaseResponse {

	@JsonProperty("show_drive")
	public boolean showDrive;

	@JsonProperty("drive_folder")
	public FolderEntity driveFolder;
}
