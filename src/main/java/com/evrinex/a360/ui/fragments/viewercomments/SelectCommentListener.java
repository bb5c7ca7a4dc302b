/*
 * On click, toggles the thread for this comment's id through the adapter's toggleThread. A blocked
 * comment, such as one whose delete is still pending, ignores the click.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.view.View;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class SelectCommentListener implements View.OnClickListener {
		final CommentListAdapter adapter;

		final FileCommentEntity comment;

		/**
		 * Ctor.
		 * @param adapter adapter.
		 * @param comment comment.
		 */
		SelectCommentListener(final CommentListAdapter adapter,
				final FileCommentEntity comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		@Override
		public final void onClick(final View view) {
			if (!comment.isBlocked) {
				adapter.toggleThread(comment.id);
			}
		}
	}
