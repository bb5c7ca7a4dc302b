package com.evrinex.a360.ui.fragments.viewercomments;

import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.util.ArrayList;

/**
 * Receives the outcome of the server delete started by DeleteConfirmListener.
 */
final class CommentDeleteCallback implements ServiceCallback {

	final CommentListAdapter adapter;

	final FileCommentEntity comment;

	/**
	 * Ctor.
	 * @param adapter
	 *            adapter.
	 * @param entity
	 *            entity.
	 */
	CommentDeleteCallback(final CommentListAdapter adapter,
			final FileCommentEntity entity) {
		this.adapter = adapter;
		this.comment = entity;
	}

	@Override
	public final void onServiceFailure(final int errorCode,
			final String msg) {
		// Unblocks and redraws the row so the user can act on it again; get(0) throws if the
		// comment is no longer listed.
		comment.isBlocked = false;
		ArrayList<Integer> positions = adapter.findPositionsById(comment.id);
		adapter.notifyItemChanged(positions.get(0));
		if (adapter.context != null) {
			Toast.makeText(adapter.context,
					R.string.comments_delete_comment_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onServiceSuccess(final Bundle bundle) {
		// remove this entry from the adapter
		int commentIndex = adapter
				.indexOfEntity(comment);
		// remove the pin from the model
		LmvViewerBus.PinEvent.ToViewer
				.postRemoveMarkupPinById(comment.index);
		adapter.comments.remove(commentIndex);
		adapter.notifyItemRemoved(commentIndex);
		// if the entry being removed was the last item, we should refresh the model and adapter
		if (adapter.comments.size() == 1
				&& adapter.comments.get(0).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
			adapter.comments.remove(adapter.comments.get(0));
			adapter.notifyItemRemoved(0);
			adapter.callback.reloadComments();
		}
	}
}
