/*
 * Click listener that asks its ViewerActivity to show the side panel on every click, without
 * checking usesSidePanel or the panel's current state.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$17 implements View.OnClickListener
{
    final /* synthetic */ ViewerActivity this$0;

    ViewerActivity$17( ViewerActivity activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void onClick( View view)
    {
        this.this$0.showSidePanel();
    }
}
