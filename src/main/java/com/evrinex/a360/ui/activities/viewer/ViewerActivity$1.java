/*
 * Click listener that closes the viewer's drawer by calling closeDrawer on the ViewerActivity it
 * was given.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$1 implements View.OnClickListener
{

    ViewerActivity$1(ViewerActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
        activity.closeDrawer();
    }

    final ViewerActivity activity;
}
