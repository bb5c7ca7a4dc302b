/*
 * Click listener that keeps its ViewerActivity and opens the viewer settings on each click,
 * ignoring which view was clicked.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$16 implements View.OnClickListener
{
    final /* synthetic */ ViewerActivity this$0;

    ViewerActivity$16( ViewerActivity activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void onClick( View view)
    {
        this.this$0.showViewerSettings();
    }
}
