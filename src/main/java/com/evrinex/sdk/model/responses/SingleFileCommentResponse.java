/*
 * Reply whose comment_info field, matched by its name, holds one FileCommentEntity. It is null
 * when the key is absent.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

/**
 * One comment, as the server returns it after adding it.
 */
public class SingleFileCommentResponse extends BaseResponse {

	public FileCommentEntity comment_info;
}
