/*
 * Negative-button handler for the delete confirmation dialog shown by DeleteMenuItemListener; it
 * does nothing, so the dialog closes and the comment stays as it was.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	final DeleteMenuItemListener parent;

	/**
	 * Ctor.
	 * @param parent parent.
	 */
	DeleteCancelListener(final DeleteMenuItemListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		// Allow user to cancel.
	}
}
