/*
 * Click handler that forwards every tap on its view to the owning fragment's callbacks so they can
 * show upload help.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.view.View;

final class CallbacksClickListener implements View.OnClickListener {
	final NewContentStorageFragment fragment;

	CallbacksClickListener(NewContentStorageFragment newContentStorageFragment) {
		fragment = newContentStorageFragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.callbacks.showUploadHelp();
	}
}
