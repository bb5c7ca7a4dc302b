/*
 * Extends AsyncQueryHandler on the given ContentResolver and keeps the list adapter;
 * DeleteConfirmListener uses it to write a comment's blocked flag in the background.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

final class CommentUpdateHandler extends AsyncQueryHandler {

	final CommentListAdapter adapter;

	/**
	 * Ctor.
	 * @param adapter adapter.
	 * @param resolver resolver.
	 */

	CommentUpdateHandler(final CommentListAdapter adapter,
			final ContentResolver resolver) {
		super(resolver);
		this.adapter = adapter;
	}
}
