/*
 * Routes a parts-list service result for one object id back to the viewer fragment's listener. On
 * success it hands over the whole result bundle. On failure it reports the failed fetch with
 * argument 0.
 */
package com.evrinex.a360.ui.fragments.viewer.lmv;

import android.os.Bundle;

import com.evrinex.a360.ui.fragments.viewer.LmvViewerFragment;

import com.evrinex.helpers.intentaccessor.ServiceCallback;

final class PartsListCallback implements ServiceCallback {

	final long objectId;
	final LmvViewerFragment fragment;

	PartsListCallback(LmvViewerFragment fragment, long objectId) {
		this.fragment = fragment;
		this.objectId = objectId;
	}

	@Override
	public void onServiceSuccess(Bundle results) {
		// Both outcomes are ignored unless the fragment is attached and has a listener.
		if(fragment.isAdded() && fragment.listener != null)
			fragment.listener.deliverResult(objectId, results);
	}

	@Override
	public void onServiceFailure(int errorCode, String errorMessage) {
		new StringBuilder("getPartsListIntent errorCode : ").append(errorCode).append(" message : ").append(errorMessage);
		if(fragment.isAdded() && fragment.listener != null)
			fragment.listener.showPartsFetchFailed(0);
	}
}
