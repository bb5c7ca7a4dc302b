/*
 * Base activity that sets a subclass layout, casts the application to the generic type and fills
 * the options menu from a subclass menu id. A listener passed to registerConnectionListener is
 * wrapped in a ConnectionStatusReceiver. onResume registers that receiver with the local broadcast
 * manager for the connection status action, onPause unregisters it, and isResumed records which of
 * the two ran last. On destroy the activity walks the content view tree and strips and releases
 * the view groups it reaches.
 */
package com.evrinex.helpers.view.activity;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.util.ViewRecycler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public abstract class BaseConnectionActivity<T extends Application> extends AppCompatActivity {

	public T application;

	public android.support.v7.app.ActionBar actionBar;

	public ConnectionStatusReceiver connectionReceiver;

	public boolean isResumed = false;

	public final String tag = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A layout id of 0 or less skips setContentView, so a subclass can build its own content
		// view.
		int layoutResId = getLayoutResId();
		if (layoutResId > 0)
			setContentView(layoutResId);

		// If this is a custom application it's up to the caller to make sure
		// it's the correct type
		application = (T) getApplication();

		actionBar = getSupportActionBar();
	}

	/**
	 * Override with the menu resource Id.
	 * 
	 * @return [Optional] The menu resource id, or 0 for none.
	 */
	protected abstract int getMenuResId();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A menu id of 0 means no menu; returning false then keeps the activity's options menu
		// from being shown.
		if (getMenuResId() != 0) {
			getMenuInflater().inflate(getMenuResId(), menu);
			return true;
		}
		return false;
	}

	protected abstract int getLayoutResId();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Breadth-first walk: each view group's children are queued before the group is emptied.
		// Without that order, removeAllViews would cut the children off before they were reached.
		LinkedList<View> queue = new LinkedList<View>();
		try {
			View rootView = findViewById(android.R.id.content);
			if (rootView != null) {
				queue.addLast(rootView);
			}

			while (!queue.isEmpty()) {
				View destroyChild = queue.removeFirst();
				if (destroyChild instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) destroyChild).getChildCount(); i++) {
						View childAt = ((ViewGroup) destroyChild).getChildAt(i);
						if (childAt != null) {
							queue.addLast(childAt);
						}
					}

					// Errors from removing children are swallowed so that one failing group does
					// not stop the rest of the tree from being released.
					try {
						((ViewGroup) destroyChild).removeAllViews();
					} catch (Throwable throwable) {
					}

					if (destroyChild != null) {
						ViewRecycler.release(destroyChild);
					}
				}
			}
		} catch (Throwable e) {
		}

		System.gc();
	}

	public final void registerConnectionListener(ConnectionStatusInterface statusListener) {
		// The weak reference keeps the receiver from holding the listener alive. A second call
		// replaces the stored receiver, and only that one is registered again in onResume.
		connectionReceiver = new ConnectionStatusReceiver(new WeakReference<ConnectionStatusInterface>(statusListener));
		LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// The receiver is only registered if a listener was registered. The filter added here
		// limits it to the connection status action, so broadcasts reach the listener only between
		// onResume and onPause.
		if (connectionReceiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, new IntentFilter("com.evrinex.helpers.controller.service.BROADCAST_CONNECTION_STATUS"));
		}
	}

}
