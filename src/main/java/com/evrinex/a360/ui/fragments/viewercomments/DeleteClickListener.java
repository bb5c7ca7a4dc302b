package com.evrinex.a360.ui.fragments.viewercomments;

import android.view.View;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class DeleteClickListener implements View.OnClickListener {
		final CommentListAdapter adapter;

		final FileCommentEntity comment;

		/**
		 * Ctor.
		 * @param adapter adapter.
		 * @param comment comment.
		 */
		DeleteClickListener(final CommentListAdapter adapter,
				final FileCommentEntity comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		/**
		 * Handle the click by deleting the comment row from the content
		 * provider.
		 * @param view clicked view.
		 */
		@Override
		public final void onClick(final View view) {
			new CommentDeleteHandler(
					adapter,
					adapter.context
							.getContentResolver())
					.startDelete(
							0,
							null,
							FileCommentEntity.CONTENT_URI,
							"_id = ? ",
							new String[] { comment.id });
		}
	}
