package com.evrinex.a360.ui.fragments.viewercomments;

import android.support.v7.a.t;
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

	/**
	 * The confirm prompt is built only while the comment is unblocked, so a pending delete can't
	 * be started twice. The click is always consumed.
	 */
	@Override
	public final boolean onMenuItemClick(
			final MenuItem menuItem) {
		if (!parent.entity.isBlocked) {
			new t(parent.adapter.context)
					.b(
							R.string.comments_delete_comment_message)
					.a(
							R.string.yes,
							new DeleteConfirmListener(
									this))
					.b(
							R.string.no,
							new DeleteCancelListener(
									this)).b();
		}
		return true;
	}
}
