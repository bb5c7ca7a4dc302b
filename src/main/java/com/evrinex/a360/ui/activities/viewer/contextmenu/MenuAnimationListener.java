/*
 * Forwards the end or cancellation of one item's animation to its MenuAnimator, passing the item
 * and the stored action so the restore step runs; start and repeat events are ignored.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.animation.Animator;

public final class MenuAnimationListener implements Animator.AnimatorListener {
    final MenuAnimator owner;
    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu.Item item;
    /**
     * ActionType ordinal, decoded by MenuAnimator.restoreAfterAnimation.
     */
    private int endAction;

    public MenuAnimationListener(MenuAnimator owner, com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu.Item item, int endAction) {
        this.owner = owner;
        this.item = item;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.restoreAfterAnimation(this.item, this.endAction);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.restoreAfterAnimation(this.item, this.endAction);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
