/*
 * Retries sending one comment when its view is clicked. It passes the adapter's context, the
 * adapter's file version id and the comment's id to FileCommentsService.retryComment.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.view.View;

import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class CommentActionListener implements View.OnClickListener {
		final CommentListAdapter adapter;

		final FileCommentEntity comment;

		/**
		 * Ctor.
		 * @param adapter adapter.
		 * @param comment comment.
		 */
		CommentActionListener(final CommentListAdapter adapter, final FileCommentEntity comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		@Override
		public final void onClick(final View view) {
			// Unlike the open and select listeners, this one does not check isBlocked before
			// acting.
			FileCommentsService.retryComment(adapter.context,
					adapter.fileVersionId, comment.id);
		}
	}
