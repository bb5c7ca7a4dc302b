/*
 * Common view over responses that report translation progress. Callers can check availability,
 * read the status, and reach the file info and the underlying response.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FileEntity.TranslationStatus;

public interface TranslationResultInterface {

	public boolean isTranslationStatusAvailable();

	public TranslationStatus getTranslationStatus();

	public FileEntity getFileInfo();

	public BaseResponse getResponse();
}
