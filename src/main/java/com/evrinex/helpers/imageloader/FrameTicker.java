package com.evrinex.helpers.imageloader;

import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/** Ticks frames for the animation */
final class FrameTicker implements Runnable {

    final FrameAnimator animator;

    FrameTicker(FrameAnimator animator) {
        this.animator = animator;
    }

	/** Marks the ticker as no longer scheduled */
	private void stopTicking() {
		animator.scheduled = false;
	}

    @Override
    public final void run() {
	    // The view is only softly held; once it is collected, ticking stops.
	    ImageView target = animator.target.get();
        if (animator.running && target != null) {
            animator.scheduled = true;
		    // While the view is hidden, this returns without showing a frame or rescheduling, and
		    // scheduled is cleared so a later start() can post a fresh ticker.
		    if (target.getVisibility() != View.VISIBLE) {
			    stopTicking();
			    return;
		    }

            // Ensure current index
            final Frame frame;
            // The index starts at -1, so the first run shows frame 0.
            animator.index++;
            // Should we stop?
            if (animator.index >= animator.frames.size()) {
                // Handle one-time play
                if (animator.playOnce) {
                    // In play-once mode, a null frame after the last one ends ticking.
                    frame = null;
                } else {
                    // Looping wraps to the first frame; an empty frame list throws here.
                    animator.index = 0;
                    frame = animator.frames.get(animator.index);
                }
            } else {
                frame = animator.frames.get(animator.index);
            }

            // Check what to do
            if (frame == null) {
                stopTicking();
            } else {
				// Load the drawable to the imageview
				new DrawableLoader(new WeakReference<>(target), this.animator).execute(new Integer[]{frame.resId});
				// Schedule next call
                animator.handler.postDelayed(this, frame.duration);
            }
        } else {
            // Clearing scheduled lets the next start() post a fresh ticker.
            stopTicking();
        }
    }
}
