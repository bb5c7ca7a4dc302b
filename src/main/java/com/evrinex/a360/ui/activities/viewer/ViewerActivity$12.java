/*
 * Click listener that leaves fullscreen mode by calling exitFullscreen on the ViewerActivity it
 * was created with.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

final class ViewerActivity$12 implements android.view.View.OnClickListener
{
    
	ViewerActivity$12(ViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.exitFullscreen();
    }
    
    final ViewerActivity activity;
  
}
