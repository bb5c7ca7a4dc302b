/*
 * Animates the items of a circular floating action menu. On opening, each item starts at the
 * anchor, invisible and at zero scale, then moves out to its place on the arc while growing and
 * fading in. On closing, it moves back while shrinking and fading out. Each item gets its own
 * ObjectAnimator with a MenuAnimationListener that runs the library's restore step when the
 * animation ends or is cancelled. The first item's animator also gets a LastAnimationListener, and
 * the animating flag is set when either animation starts and is exposed through setAnimating and
 * isAnimating.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public final class MenuAnimator extends com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler {
    /**
     * Anchor saved by the opening animation, so closing returns the items to the same point even
     * if it is passed a different one.
     */
    private Point anchor = null;
    private boolean animating = false;

    @Override
    public void animateMenuOpening(Point anchor) {
        super.animateMenuOpening(anchor);
        this.anchor = anchor;
        animating = true;
        Animator lastAnimator = null;
        for (int i = 0; i < this.menu.getSubActionItems().size(); ++i) {
            // Items begin invisible and at zero scale, so they appear to grow out of the anchor.
            this.menu.getSubActionItems().get(i).view.setScaleX(0.0f);
            this.menu.getSubActionItems().get(i).view.setScaleY(0.0f);
            this.menu.getSubActionItems().get(i).view.setAlpha(0.0f);
            // Target offset is item x minus anchor x plus half the item width. For example, an
            // item at 300 with width 100 and the anchor at 200 moves to 300 - 200 + 50 = 150.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, this.menu.getSubActionItems().get(i).x - anchor.x + this.menu.getSubActionItems().get(i).width / 2);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, this.menu.getSubActionItems().get(i).y - anchor.y + this.menu.getSubActionItems().get(i).height / 2);
            PropertyValuesHolder pvhRot = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);
            ObjectAnimator currentAnimator = ObjectAnimator.ofPropertyValuesHolder(this.menu.getSubActionItems().get(i).view, pvhX, pvhY, pvhRot, pvhScaleX, pvhScaleY, pvhAlpha);
            // 250 ms with a mild overshoot, so items go slightly past their place before settling.
            currentAnimator.setDuration(250).setInterpolator(new OvershootInterpolator(0.9f));
            currentAnimator.addListener(new MenuAnimationListener(this, this.menu.getSubActionItems().get(i), ActionType.OPENING.ordinal()));
            // Start delays are (count - i) * 10 ms; with 3 items they are 30, 20 and 10 ms for i =
            // 0, 1 and 2. Item 0 therefore starts and ends last, which makes its animator the last
            // one.
            if (i == 0) {
                lastAnimator = currentAnimator;
            }
            currentAnimator.setStartDelay((this.menu.getSubActionItems().size() - i) * 10);
            currentAnimator.start();
        }
        if (lastAnimator != null) {
            lastAnimator.addListener(new LastAnimationListener());
        }
    }

    @Override
    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void animateMenuClosing(Point anchor) {
        super.animateMenuClosing(anchor);
        // Uses the stored opening anchor if one was set, otherwise the anchor passed in.
        anchor = this.anchor != null ? this.anchor : anchor;
        animating = true;
        Animator lastAnimator = null;
        for (int i = 0; i < this.menu.getSubActionItems().size(); ++i) {
            // Targets are the negated opening offsets, so the earlier 150 becomes -150.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(this.menu.getSubActionItems().get(i).x - anchor.x + this.menu.getSubActionItems().get(i).width / 2));
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(this.menu.getSubActionItems().get(i).y - anchor.y + this.menu.getSubActionItems().get(i).height / 2));
            PropertyValuesHolder pvhRot = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
            ObjectAnimator currentAnimator = ObjectAnimator.ofPropertyValuesHolder(this.menu.getSubActionItems().get(i).view, pvhX, pvhY, pvhRot, pvhScaleX, pvhScaleY, pvhAlpha);
            // 250 ms without overshoot, using the same reversed delays as opening.
            currentAnimator.setDuration(250).setInterpolator(new AccelerateDecelerateInterpolator());
            currentAnimator.addListener(new MenuAnimationListener(this, this.menu.getSubActionItems().get(i), ActionType.CLOSING.ordinal()));
            if (i == 0) {
                lastAnimator = currentAnimator;
            }
            currentAnimator.setStartDelay((this.menu.getSubActionItems().size() - i) * 10);
            currentAnimator.start();
        }
        if (lastAnimator != null) {
            lastAnimator.addListener(new LastAnimationListener());
        }
    }

    /**
     * Lets MenuAnimationListener reach the library's protected restore step; the action is the
     * ordinal of the ActionType the listener was created with.
     */
    void restoreAfterAnimation(com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu.Item item, int action) {
        // action must be a valid ActionType ordinal; the listeners only pass OPENING or CLOSING.
        restoreSubActionViewAfterAnimation(item, ActionType.values()[action]);
    }
}
