/*
 * Broadcast receiver that turns connection-status broadcasts into calls on a listener held only
 * through a weak reference. Each broadcast is checked for the status action and then dispatched to
 * one of three callbacks.
 */
package com.evrinex.helpers.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.network.ConnectionStatus;

import java.lang.ref.WeakReference;

public final class ConnectionStatusReceiver extends BroadcastReceiver {

	final WeakReference<ConnectionStatusInterface> statusListener;

	public ConnectionStatusReceiver(WeakReference<ConnectionStatusInterface> statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS")) {
			// Once the listener has been garbage collected, broadcasts are silently dropped.
			if (statusListener != null && statusListener.get() != null) {

				// The status arrives as a serializable ConnectionStatus enum extra. Its value
				// picks onNoConnection, onSlowConnection or onConnectionOK.
				ConnectionStatus status = (ConnectionStatus) intent.getExtras().getSerializable("com.evrinex.helpers.controller.service.CONNECTION_STATUS");
				switch (status) {
				case NO_CONNECTION:
					statusListener.get().onNoConnection();
					break;
				case SLOW_CONNECTION:
					statusListener.get().onSlowConnection();
					break;
				case OK_CONNECTION:
					statusListener.get().onConnectionOK();
					break;
				}
			}

		}
	}

}
