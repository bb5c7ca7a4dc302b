/*
 * Builds and immediately shows a popup menu of six camera views anchored to a given view. Picking
 * an entry posts the entry's id as the view option on the viewer bus and shows a long toast naming
 * the view. It then stores the chosen view's analytics value under the view key in the caller's
 * map and logs a viewcube-used event with that map.
 */
package com.evrinex.a360.ui.fragments.viewer.viewcube;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.a360.ui.activities.viewer.controls.ToastPresenter;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.lmv.controller.LmvViewerBus;

import java.util.Arrays;
import java.util.Map;

public final class ViewCubeMenu extends PopupMenu {

	/**
	 * This holds the caller's map itself, so each selection writes into it and the view key stays
	 * there after the menu closes.
	 */
	final Map<String, String> analyticsParams;

	private ViewCubeMenu(final Context context,
			final View anchoredView, final ToastPresenter toastPresenter, final Map<String, String> analyticsParams) {
		super(context, anchoredView);

		this.analyticsParams = analyticsParams;

		// Each option's id is both the item id and its order, so the entries list front, back,
		// left, right, top, bottom, and that id is the value posted to the bus.
		for (final ViewCubeOption option : Arrays.asList(
				new ViewCubeOption(0, R.string.viewcube_view_option_front, R.string.analytics_value_viewcube_front),
				new ViewCubeOption(1, R.string.viewcube_view_option_back, R.string.analytics_value_viewcube_back),
				new ViewCubeOption(2, R.string.viewcube_view_option_left, R.string.analytics_value_viewcube_left),
				new ViewCubeOption(3, R.string.viewcube_view_option_right, R.string.analytics_value_viewcube_right),
				new ViewCubeOption(4, R.string.viewcube_view_option_top, R.string.analytics_value_viewcube_top),
				new ViewCubeOption(5, R.string.viewcube_view_option_bottom, R.string.analytics_value_viewcube_bottom)
		)) {
			getMenu()
					.add(0, option.id, option.id, context.getString(option.titleRes))
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							LmvViewerBus.ViewCubeEvent.postSetViewOption(item.getItemId());
							final String selectedView = item.getTitle().toString();
							final String toastMessage = selectedView + " " + context.getString(R.string.viewcube_view);
							toastPresenter.showToast(toastMessage, ToastLength.LONG);
							ViewCubeMenu.this.analyticsParams.put(context.getString(R.string.analytics_key_view), context.getString(option.analyticsValueRes));
							Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_viewcube_used, ViewCubeMenu.this.analyticsParams);
							// Returning false leaves the click unconsumed, so PopupMenu still runs
							// its normal handling for the item.
							return false;
						}
					});
		}
	}

	/**
	 * The constructor is private, so this is the only way to get a menu, and it is shown as soon
	 * as it is built.
	 */
	public static void showViewCubeMenu(final Context context,
			final View anchoredView, final ToastPresenter toastPresenter, final Map<String, String> analyticsParams) {
		final ViewCubeMenu menu = new ViewCubeMenu(context, anchoredView, toastPresenter, analyticsParams);

		menu.show();
	}

}
