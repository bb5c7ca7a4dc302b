/*
 * On click, asks the adapter to start a reply to this comment's id through tryReply. Clicks are
 * ignored while the comment is blocked, as it is while a delete is pending.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.view.View;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class OpenCommentListener implements View.OnClickListener {
		final CommentListAdapter adapter;

		final FileCommentEntity comment;

		/**
		 * Ctor.
		 * @param adapter adapter.
		 * @param comment comment.
		 */
		OpenCommentListener(final CommentListAdapter adapter,
				final FileCommentEntity comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		@Override
		public final void onClick(final View view) {
			if (!comment.isBlocked) {
				adapter.tryReply(comment.id);
			}
		}
	}
