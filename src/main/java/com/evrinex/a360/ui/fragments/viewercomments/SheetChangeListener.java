/*
 * Positive-button handler for the different-sheet dialog raised by CommentItemClickListener. It
 * posts SheetEvent.postDifferentSheetSelected with the comment's sheet GUID and does nothing else,
 * so no pin is selected or highlighted here.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.DialogInterface;

import com.evrinex.a360.controller.events.SheetEvent;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class SheetChangeListener implements DialogInterface.OnClickListener {
	final CommentListAdapter adapter;

	final FileCommentEntity comment;

	/**
	 * Ctor.
	 * @param adapter adapter.
	 * @param comment comment.
	 */
	SheetChangeListener(final CommentListAdapter adapter,
			final FileCommentEntity comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		SheetEvent.postDifferentSheetSelected(comment.sheetGuid);
	}
}
