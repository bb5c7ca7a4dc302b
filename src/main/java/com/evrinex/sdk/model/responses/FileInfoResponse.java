/*
 * Response holding one file's info. It reports translation status straight from the file entity's
 * translatedStatus.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;

import java.io.Serializable;

public class FileInfoResponse extends BaseResponse implements TranslationResultInterface, Serializable {

	private static final long serialVersionUID = 2603574509508630574L;

	public FileEntity file_info;

	public FileEntity getFileInfo() {
		return file_info;
	}

	/**
	 * Requires a successful response. file_info is dereferenced once isSuccess is true.
	 */
	@Override
	public boolean isTranslationStatusAvailable() {
		return this.isSuccess() && file_info.translatedStatus != null;
	}

	/**
	 * Reads the status without any checks. isTranslationStatusAvailable is the guard for this
	 * call.
	 */
	@Override
	public TranslationStatus getTranslationStatus() {
		return this.file_info.translatedStatus;
	}

	@Override
	public BaseResponse getResponse() {
		return this;
	}
}
