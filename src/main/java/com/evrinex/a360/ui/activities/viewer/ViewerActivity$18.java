/*
 * Click listener that forwards every click to its ViewerActivity to open the viewer tutorial; the
 * clicked view itself is not used.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$18 implements View.OnClickListener
{
    final /* synthetic */ ViewerActivity this$0;

    ViewerActivity$18( ViewerActivity activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void onClick( View view)
    {
        this.this$0.openViewerTutorial();
    }
}
