/*
 * Animation listener that calls AppUtils.gone on the focal-length toast when the fade-out started
 * by ViewerActivity$11 ends, reaching the view through that runnable's activity field.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.evrinex.helpers.util.AppUtils;

final class ViewerActivity$11$1 extends AnimatorListenerAdapter
{

    ViewerActivity$11$1(ViewerActivity$11 viewerActivity$11)
    {
        super();
        owner = viewerActivity$11;
    }

    @Override
    public final void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        AppUtils.gone(owner.activity.focalLengthToast);
    }

    final ViewerActivity$11 owner;
}
