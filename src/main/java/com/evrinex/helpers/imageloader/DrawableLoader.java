/*
 * Loads a drawable resource on a background thread and sets it on an ImageView held through a
 * WeakReference. doInBackground returns null once the view has been collected, and onPostExecute
 * sets the image only when both the drawable and the view are still present. Params must be an
 * Integer[] whose first element is the resource id.
 */
package com.evrinex.helpers.imageloader;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** Asynchronously loads a drawable resource and sets it on the view */
public final class DrawableLoader extends AsyncTask {

	private final AnimationTarget callback;
	private WeakReference<ImageView> viewRef;

	public DrawableLoader(WeakReference<ImageView> viewRef, AnimationTarget callback) {
		this.viewRef = viewRef;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		Integer[] integerParams = (Integer[]) params;
		if (viewRef.get() != null) {
			return viewRef.get().getContext().getResources().getDrawable(integerParams[0]);
		} else {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Object o) {
		Drawable drawable = (Drawable) o;
		super.onPostExecute(drawable);
		if(drawable!=null && viewRef.get()!=null) {
			viewRef.get().setImageDrawable(drawable);
		}
	}
}
