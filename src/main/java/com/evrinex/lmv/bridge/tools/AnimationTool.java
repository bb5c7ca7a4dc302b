/*
 * Keeps the animation state on the Java side and forwards playback commands through JsCmd, but
 * only after animationReady has been called. Before that point, play, pause and seek still update
 * the local playing flag and time, so a later call picks up from there. Time replies come back as
 * text to AnimationValueCallback, which parses them and passes them to updateAnimationTime, and
 * that method notifies every listener. The duration reply goes to DurationValueCallback, which
 * caches the value and notifies listeners through animationReady.
 */
package com.evrinex.lmv.bridge.tools;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class AnimationTool extends Observer<AnimationTool.AnimationListener> {

    /**
     * One shared instance handles every time reply (current time, next frame, previous frame) and
     * holds this tool so each reply can update it.
     */
    AnimationValueCallback animationCallback = new AnimationValueCallback(this);
    /**
     * Gate for every JsCmd call; until it is set, commands only change local state.
     */
    private boolean animationReady = false;
    /**
     * Null until the duration reply arrives; DurationValueCallback writes it directly.
     */
    Double mAnimationDuration;
    private boolean mIsAnimationPlaying = false;
    /**
     * Starts at 0.0, so playing before any seek or time reply starts from the beginning.
     */
    private Double mAnimationCurrentTime = 0.0;


    /**
     * The flag must be set first, because getAnimationDuration checks it and would send nothing
     * otherwise.
     */
    public void animationReady() {
        animationReady = true;
        getAnimationDuration();
    }

    /**
     * The result is asynchronous: it reaches listeners through DurationValueCallback, not as a
     * return value.
     */
    public void getAnimationDuration() {
        if(animationReady) {
            JsCmd.duration(new DurationValueCallback(this));
        }
    }

    public void getCurrentTime() {
        if(animationReady) {
            JsCmd.currentAnimationTime(animationCallback);
        }
    }

    public Double getDuration() {return mAnimationDuration;}

    /**
     * Stops the playing state and stores the time even before ready, so goToTime(3.0) followed by
     * playAnimation plays from 3.0.
     */
    public void goToTime(Double inTime) {
        mIsAnimationPlaying = false;
        mAnimationCurrentTime = inTime;
        if(animationReady) {
            JsCmd.goToTime(inTime);
        }
    }
    public boolean isPlaying() {
        return mIsAnimationPlaying;
    }

    public void nextFrame() {
        if(animationReady) {
            JsCmd.nextFrame(animationCallback);
        }
    }

    public void pauseAnimation() {
        if(animationReady) {
            JsCmd.pauseAnimation();
        }
        // Cleared whether or not the command was sent.
        mIsAnimationPlaying = false;
    }

    public void playAnimation() {
        if(animationReady) {
            // Resumes from the last known time, whether it came from a seek or from a time reply.
            JsCmd.playAnimation(mAnimationCurrentTime);
        }
        mIsAnimationPlaying = true;
    }

    public void prevFrame() {
        if(animationReady) {
            JsCmd.prevFrame(animationCallback);
        }
    }

    public void resetAnimationStatus() {
        for (final AnimationListener animationListener : getObservers()) {
            animationListener.resetAnimationStatus();
        }
    }

    /**
     * AnimationValueCallback calls this with each parsed time; caching it first lets playAnimation
     * resume there.
     */
    public void updateAnimationTime(double time) {
        mAnimationCurrentTime = time;
        for (final AnimationListener animationListener : getObservers()) {
            animationListener.updateAnimationTime(time);
        }
    }

    public interface AnimationListener {

        void animationReady(Double duration);

        void resetAnimationStatus();

        void updateAnimationTime(double animationTime);
    }

    /**
     * Frame steps and time queries answer with the time as text, e.g. "12.5".
     */
    public static class AnimationValueCallback implements ValueCallback<String>{

        final AnimationTool tool;

        public AnimationValueCallback(AnimationTool tool) {
            this.tool = tool;
        }

        @Override
        public void onReceiveValue(String value) {
            // Parses text such as "12.5" to 12.5; there is no catch here, so text that is not a
            // number throws out of this method.
            tool.updateAnimationTime(Double.valueOf(value));
        }
    }

    public static class DurationValueCallback  implements ValueCallback<String>{

        final AnimationTool tool;

        public DurationValueCallback(AnimationTool tool) {
            this.tool = tool;
        }

        @Override
        public void onReceiveValue(String value) {
            // A parse failure is caught and printed, so listeners are not notified and the cached
            // duration keeps its earlier value.
            try {
                tool.mAnimationDuration = Double.valueOf(value);
                for (final AnimationListener animationListener : tool.getObservers()) {
                    animationListener.animationReady(tool.mAnimationDuration);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }
}
