package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public final class MenuAnimator extends com.d.a.a.a.c_2 {
    private Point anchor = null;
    private boolean animating = false;

    /**
     * Each item starts at scale 0 and alpha 0 and grows to full size and opacity over 250 ms with
     * a slight overshoot.
     */
    @Override
    public void a(Point anchor) {
        super.a(anchor);
        // Stored so the closing animation uses the same anchor as the opening one.
        this.anchor = anchor;
        animating = true;
        Animator lastAnimator = null;
        for (int i = 0; i < this.a.a.size(); ++i) {
            this.a.a.get(i).e.setScaleX(0.0f);
            this.a.a.get(i).e.setScaleY(0.0f);
            this.a.a.get(i).e.setAlpha(0.0f);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, this.a.a.get(i).a - anchor.x + this.a.a.get(i).c / 2);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, this.a.a.get(i).b - anchor.y + this.a.a.get(i).d / 2);
            PropertyValuesHolder pvhRot = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);
            ObjectAnimator currentAnimator = ObjectAnimator.ofPropertyValuesHolder(this.a.a.get(i).e, pvhX, pvhY, pvhRot, pvhScaleX, pvhScaleY, pvhAlpha);
            currentAnimator.setDuration(250).setInterpolator(new OvershootInterpolator(0.9f));
            currentAnimator.addListener(new MenuAnimationListener(this, this.a.a.get(i), com.d.a.a.a.d_2.a));
            // Item 0 gets the longest start delay and every item has the same duration, so its
            // animator ends last. The final listener is attached to it alone.
            if (i == 0) {
                lastAnimator = currentAnimator;
            }
            // Later items start first. Example: with 5 items, item 4 waits 10 ms and item 0 waits
            // 50 ms.
            currentAnimator.setStartDelay((this.a.a.size() - i) * 10);
            currentAnimator.start();
        }
        if (lastAnimator != null) {
            lastAnimator.addListener(new com.d.a.a.a.e(this));
        }
    }

    @Override
    protected void a(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean a() {
        return animating;
    }

    @Override
    public void b(Point anchor) {
        super.a(anchor);
        // Uses the anchor from the last open if there was one, and the passed point otherwise.
        anchor = this.anchor != null ? this.anchor : anchor;
        animating = true;
        Animator lastAnimator = null;
        for (int i = 0; i < this.a.a.size(); ++i) {
            // The opening offsets are negated, with scale and alpha going back to 0.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(this.a.a.get(i).a - anchor.x + this.a.a.get(i).c / 2));
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(this.a.a.get(i).b - anchor.y + this.a.a.get(i).d / 2));
            PropertyValuesHolder pvhRot = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
            ObjectAnimator currentAnimator = ObjectAnimator.ofPropertyValuesHolder(this.a.a.get(i).e, pvhX, pvhY, pvhRot, pvhScaleX, pvhScaleY, pvhAlpha);
            currentAnimator.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
            currentAnimator.addListener(new MenuAnimationListener(this, this.a.a.get(i), com.d.a.a.a.d_2.b));
            if (i == 0) {
                lastAnimator = currentAnimator;
            }
            currentAnimator.setStartDelay((this.a.a.size() - i) * 10);
            currentAnimator.start();
        }
        if (lastAnimator != null) {
            lastAnimator.addListener(new com.d.a.a.a.e(this));
        }
    }
}
