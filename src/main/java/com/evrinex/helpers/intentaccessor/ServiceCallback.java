/*
 * Receives a service reply: the result bundle on success, or an error code and message.
 */
package com.evrinex.helpers.intentaccessor;

import android.os.Bundle;

public interface ServiceCallback
{
	public void onServiceSuccess(Bundle extras);

	public void onServiceFailure(int errorCode, String msg);
}
