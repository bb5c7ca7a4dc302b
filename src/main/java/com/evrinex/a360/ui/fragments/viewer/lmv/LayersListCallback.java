/*
 * Passes the result of a layers-list service request back to one viewer fragment. On success it
 * asks the listener to refresh the properties panel. On failure it forwards the error code and
 * message to the listener.
 */
package com.evrinex.a360.ui.fragments.viewer.lmv;

import android.os.Bundle;

import com.evrinex.a360.ui.fragments.viewer.LmvViewerFragment;

import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.lmv.controller.service.PartsListService;

final class LayersListCallback implements ServiceCallback {

	final long objectId;
	final LmvViewerFragment fragment;

	LayersListCallback(LmvViewerFragment fragment, long objectId) {
		this.fragment = fragment;
		this.objectId = objectId;
	}

	@Override
	public void onServiceSuccess(Bundle results) {
		// Results that arrive after the fragment is detached, or while no listener is set, are
		// dropped so no UI call reaches a hostless fragment.
		if(fragment.isAdded() && fragment.listener != null) {
			int layersCount = results.getInt(PartsListService.INTENT_RESPONSE_PARTS_COUNT);
			boolean isJsonFetchedLocally = results.getBoolean(PartsListService.INTENT_RESPONSE_IS_JSON_LOCALLY);

			fragment.listener.updatePropertiesPanel();
		}
	}

	@Override
	public void onServiceFailure(int errorCode, String errorMessage) {
		new StringBuilder("getLayersListIntent errorCode : ").append(errorCode).append(" message : ").append(errorMessage);

		if(fragment.isAdded() && fragment.listener != null) {
			fragment.listener.showMessage(errorCode, errorMessage);
		}
	}
}
