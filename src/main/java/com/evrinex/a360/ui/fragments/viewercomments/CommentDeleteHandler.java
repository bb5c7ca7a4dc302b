/*
 * Extends AsyncQueryHandler on the given ContentResolver and keeps the list adapter;
 * DeleteClickListener uses it to start a comment delete in the background.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

final class CommentDeleteHandler extends AsyncQueryHandler {

	final CommentListAdapter adapter;

	/**
	 * Ctor.
	 * @param adapter adapter.
	 * @param resolver resolver.
	 */

	CommentDeleteHandler(final CommentListAdapter adapter,
			final ContentResolver resolver) {
		super(resolver);
		this.adapter = adapter;
	}
}
