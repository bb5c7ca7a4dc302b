/*
 * Click listener that reads usesSidePanel and sidePanelShown from its ViewerActivity on every
 * click, toggling the side panel when one is used and otherwise opening the drawer.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$14 implements View.OnClickListener
{
    final /* synthetic */ ViewerActivity this$0;

    ViewerActivity$14( ViewerActivity activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void onClick( View view)
    {
        if (this.this$0.usesSidePanel)
        {
            // Toggle the side panel depending on whether it is currently shown
            if (!this.this$0.sidePanelShown)
            {
                this.this$0.showSidePanel();
            }
            else
            {
                this.this$0.hideSidePanel();
            }
        }
        else
        {
            // Without a side panel, the drawer is the fallback navigation, so the clicked view is
            // ignored.
            this.this$0.openDrawer();
        }
    }
}
