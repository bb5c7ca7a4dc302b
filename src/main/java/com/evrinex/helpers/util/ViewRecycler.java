/*
 * Detaches listeners, drawable callbacks and images from a view so that the view and its drawables
 * stop referring to each other. ImageView, WebView and TextView get extra teardown. A null view
 * throws at the first non-guarded call.
 */
package com.evrinex.helpers.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewRecycler {

	/**
	 * Helper to release a view's listeners and drawables to prevent memory leaks
	 */
	public static void release(View v) {

		// Each listener reset has its own try block, so one throwing setter does not skip the
		// rest.
		try {
			v.setOnClickListener(null);
		}
		catch (Throwable e) {

		}
		try {
			v.setOnCreateContextMenuListener(null);
		}
		catch (Throwable e) {

		}
		try {
			v.setOnFocusChangeListener(null);
		}
		catch (Throwable e) {

		}
		try {
			v.setOnKeyListener(null);
		}
		catch (Throwable e) {

		}
		try {
			v.setOnLongClickListener(null);
		}
		catch (Throwable e) {

		}
		try {
			v.setOnClickListener(null);

		}
		catch (Throwable e) {

		}
		// background
		Drawable d = v.getBackground();
		if (d != null) {
			d.setCallback(null);
		}

		// image view
		if (v instanceof ImageView) {
			ImageView imgView = (ImageView)v;
			Drawable imgDrawable = imgView.getDrawable();
			if (imgDrawable!= null) {
				imgDrawable.setCallback(null);
			}
			imgView.setImageDrawable(null);
			imgView.setBackgroundDrawable(null);
			imgView.setImageBitmap(null);
		}

		// destroy() leaves the WebView unusable, so release it only when it is being discarded.
		if (v instanceof WebView) {
			WebView webview = (WebView)v;
			webview.destroyDrawingCache();
			webview.destroy();
		}



		// text view
		if (v instanceof TextView) {
			TextView textview = (TextView)v;

			// drawables
			Drawable[] drawables = textview.getCompoundDrawables();
			// Compound drawables have their callbacks unhooked before the TextView's slots are
			// cleared.
			for (int j = 0; j < drawables.length; j++) {
				if (drawables[j] != null) {
					drawables[j].setCallback(null);
				}
			}
			textview.setCompoundDrawables(null, null, null, null);
		}
	}
}
