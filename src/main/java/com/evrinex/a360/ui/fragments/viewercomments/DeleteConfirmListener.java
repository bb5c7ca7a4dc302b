/*
 * Runs a delete once the user confirms. It marks the comment blocked in memory and in the content
 * provider, redraws the comment's row, then asks FileCommentsService to delete it.
 * CommentDeleteCallback then either clears the block on failure or removes the row and pin on
 * success.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;

import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class DeleteConfirmListener implements
		DialogInterface.OnClickListener {
	final DeleteMenuItemListener parent;

	/**
	 * Ctor.
	 * @param parent parent.
	 */
	DeleteConfirmListener(final DeleteMenuItemListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		// Expanded replies are collapsed before the comment's row position is looked up below.
		if (parent.parent.adapter.repliesExpanded) {
			parent.parent.adapter.collapseIfExpanded();
		}

		CommentListAdapter adapter = parent.parent.adapter;
		FileCommentEntity comment = parent.parent.entity;
		comment.isBlocked = true;
		// mark the comment as blocked in the database without notifying observers
		Uri noNotifyUri = Uri
				.parse(FileCommentEntity.CONTENT_URI
						+ "?WITHOUT_NOTIFY");
		ContentValues blockedSetValues = new ContentValues();
		blockedSetValues.put(
				"file_comment__IS_BLOCKED", Boolean.valueOf(true));
		new CommentUpdateHandler(adapter, adapter.context
				.getContentResolver()).startUpdate(0, null,
				noNotifyUri, blockedSetValues, "_id = ? ",
				new String[] { comment.id });
		// Only the first position matching the id is refreshed, so the row can show its blocked
		// state; get(0) requires the comment to still be in the list.
		adapter.notifyItemChanged(adapter.findPositionsById(
				comment.id).get(0));
		// post the delete
		FileCommentsService.deleteComment(
				adapter.context, comment
						.getDeleteCommentAction(),
				comment.id, new CommentDeleteCallback(
						adapter, comment));
	}
}
