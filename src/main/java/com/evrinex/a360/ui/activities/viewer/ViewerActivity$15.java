/*
 * Click listener that holds its ViewerActivity and, on any click, hides the side panel without
 * checking here whether it is shown.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$15 implements View.OnClickListener
{
    final /* synthetic */ ViewerActivity this$0;

    ViewerActivity$15( ViewerActivity activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void onClick( View view)
    {
        this.this$0.hideSidePanel();
    }
}
