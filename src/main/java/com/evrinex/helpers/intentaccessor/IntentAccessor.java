/*
 * Sends intents through WakefulService.sendWakefulWork and routes each service reply back to the
 * caller's callback by a per-call token. send creates the shared callback map and the single
 * TokenBroadcastReceiver on first use, then stores the callback under a fresh UUID token that it
 * also puts into the intent. The receiver takes each callback out of that map by token, so the map
 * holds the requests not yet answered.
 */
package com.evrinex.helpers.intentaccessor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinex.helpers.intentaccessor.internal.WakefulService;
import com.evrinex.helpers.util.intentaccessor.IntentResources;

import java.util.HashMap;
import java.util.UUID;

public final class IntentAccessor {

	/**
	 * Shared with TokenBroadcastReceiver, which removes each entry when its reply arrives; null
	 * until the first send.
	 */
	static HashMap<String, ServiceCallback> callbacks;
	private static TokenBroadcastReceiver receiver;
	/**
	 * One-shot listener: the receiver calls it when the last pending reply is handled and then
	 * sets it back to null.
	 */
	public static IdleListener idleListener;
	
	public static String send(Context context, Intent intent, ServiceCallback callback)
	{
		if(callbacks == null)
		{
			callbacks = new HashMap<String, ServiceCallback>();
		}
		
		// The receiver is registered only on the first send, with the local broadcast manager of
		// that call's context; later sends reuse it.
		if(receiver == null)
		{
			receiver = new TokenBroadcastReceiver();
			IntentFilter tokenFilter = new IntentFilter("BROADCAST_ACTION_ACCESSOR_BROADCAST");
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, tokenFilter);
		}
		
		// The token links the service's answer back to this callback
		String callToken = UUID.randomUUID().toString();
		intent.putExtra("INTENT_ACCESSOR_TOKEN", callToken);
		callbacks.put(callToken, callback);
		
		WakefulService.sendWakefulWork(context, intent);
		
		// The returned token is the key under which the callback waits in callbacks.
		return callToken;
	}
	
	public static void cancel(Context context, Intent intent)
	{
		// Stops the service the intent resolves to; callbacks is left as is, so hasPendingRequests
		// still counts that request until a reply with its token arrives.
		context.stopService(WakefulService.createExplicitFromImplicitIntent(context, intent));
	}
	
	public static boolean hasPendingRequests() 
	{
		// False both before the first send and after every stored callback has been taken out by
		// the receiver.
		return callbacks != null && callbacks.size() != 0;
	}

	/**
	 * A ServiceCallback that hands a failure on as an intent carrying the error extras
	 * (IntentResources).
	 */
	public abstract static class IntentAccessorCallBack implements ServiceCallback
	{
		public abstract void onSuccess(Bundle data);

		public abstract void onError(Intent intent);

		public void onSlowConnection()
		{
		}

		public void onNoConnection()
		{
		}

		/**
		 * Both service hooks are final, so subclasses implement onSuccess and onError instead.
		 */
		@Override
		public final void onServiceSuccess(Bundle extras)
		{
			onSuccess(extras);
		}

		@Override
		public final void onServiceFailure(int errorCode, String msg)
		{
			Intent intent = new Intent();
			intent.putExtra(IntentResources.RESULT_ERROR_CODE, errorCode);
			intent.putExtra(IntentResources.RESULT_ERROR_HINT, msg);
			onError(intent);
		}
	}
	

}
