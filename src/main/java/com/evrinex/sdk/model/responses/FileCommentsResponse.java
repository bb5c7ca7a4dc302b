/*
 * Reply whose public field comments, matched by its own name, holds the file's comments as a list.
 * The field is null if the key is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

/**
 * The comments of a file.
 */
public class FileCommentsResponse extends BaseResponse {

	public BaseApiEntitiesList<FileCommentEntity> comments;
}
