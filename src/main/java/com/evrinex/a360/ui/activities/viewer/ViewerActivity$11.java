/*
 * Runnable that fades the focal-length toast to zero alpha over one second, then
 * ViewerActivity$11$1 hides the view when the fade ends.
 */
package com.evrinex.a360.ui.activities.viewer;

final class ViewerActivity$11 implements Runnable
{
	
    ViewerActivity$11(ViewerActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.focalLengthToast.animate().alpha(0.0F).setDuration(1000L).setListener(new ViewerActivity$11$1(this));
    }
  
    final ViewerActivity activity;
}
