/*
 * Click handler that asks the owning fragment to create a new folder, logging no analytics, unlike
 * the create-folder listener.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

final class EmptyStateClickListener implements View.OnClickListener {
	final NewContentStorageFragment fragment;

	EmptyStateClickListener(NewContentStorageFragment newContentStorageFragment) {
		fragment = newContentStorageFragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.createNewFolder();
	}
}
