/*
 * Lists the situations that request a permission. Each constant holds titleRes, which names the
 * permission in PermissionHelper's denial snackbars, and messageRes, the body of its rationale
 * dialog. PermissionHelper sends ordinal() as the request code, so reordering or inserting
 * constants changes those codes.
 */
package com.evrinex.a360.utils;

import com.evrinex.a360.R;

public enum PermissionType {

	DOWNLOAD_INFO_PANEL(R.string.permission_denied_write_external_storage_download,
			R.string.explain_permission_write_external_storage_download),

	UPLOAD_FILE(R.string.permission_denied_write_external_storage_upload,
			R.string.explain_permission_write_external_storage_choose_file),

	UPLOAD_FILE_FROM_OUTSIDE(R.string.permission_write_external_storage_upload_from_outside,
			R.string.explain_permission_write_external_storage_upload_from_outside),

	CHOOSE_FILE(R.string.permission_write_external_storage_choose_file,
			R.string.explain_permission_write_external_storage_choose_file),

	TAKE_PHOTO(R.string.permission_write_external_storage_take_photo,
			R.string.explain_permission_write_external_storage_take_photo),

	/**
	 * Reuses CHOOSE_FILE's two strings but keeps its own ordinal, and so its own request code.
	 */
	CONNECT_UPLOAD(R.string.permission_write_external_storage_choose_file,
			R.string.explain_permission_write_external_storage_choose_file);
	
	public final int titleRes;
	final int messageRes;

	PermissionType(int titleRes, int messageRes) {
		this.titleRes = titleRes;
		this.messageRes = messageRes;
	}
}
