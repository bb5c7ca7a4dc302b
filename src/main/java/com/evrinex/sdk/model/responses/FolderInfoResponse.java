/*
 * Serializable reply whose folder_info field, matched by its own snake_case name, holds one
 * FolderEntity. It is null when the key is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FolderEntity;

import java.io.Serializable;

/**
 * One folder, as the server returns it after creating it.
 */
public class FolderInfoResponse extends BaseResponse implements Serializable {

	public FolderEntity folder_info;
}
