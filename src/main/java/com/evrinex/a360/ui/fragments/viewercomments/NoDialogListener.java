/*
 * Negative-button handler for the different-sheet dialog raised by CommentItemClickListener;
 * choosing it leaves the current sheet as it is and only closes the dialog.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.DialogInterface;

final class NoDialogListener implements DialogInterface.OnClickListener {
	final CommentListAdapter parent;

	/**
	 * Ctor.
	 * @param parent parent.
	 */
	NoDialogListener(final CommentListAdapter parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		// no-op
	}
}
