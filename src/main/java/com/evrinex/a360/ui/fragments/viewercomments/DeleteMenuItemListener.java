/*
 * Handles the Delete item of a comment's popup menu by asking for confirmation. The dialog's
 * buttons go to DeleteConfirmListener and DeleteCancelListener, which reach the adapter and
 * comment through this listener's parent.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.evrinex.a360.R;

final class DeleteMenuItemListener implements
		MenuItem.OnMenuItemClickListener {
	final CommentMenuClickListener parent;

	/**
	 * Ctor.
	 * @param parent parent.
	 */
	DeleteMenuItemListener(
			final CommentMenuClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final boolean onMenuItemClick(
			final MenuItem menuItem) {
		if (!parent.entity.isBlocked) {
			new AlertDialog.Builder(parent.adapter.context)
					.setMessage(
							R.string.comments_delete_comment_message)
					.setPositiveButton(
							R.string.yes,
							new DeleteConfirmListener(
									this))
					.setNegativeButton(
							R.string.no,
							new DeleteCancelListener(
									this)).show();
		}
		// The click is reported as consumed even when a blocked comment means no dialog is shown.
		return true;
	}
}
