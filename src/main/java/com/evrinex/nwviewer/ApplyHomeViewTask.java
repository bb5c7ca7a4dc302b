/*
 * The native camera change is applied before requestRender, so the frame requested afterwards
 * shows the home view.
 */
package com.evrinex.nwviewer;

/**
 * Moves the camera to the home view on the render thread and draws the result.
 */
final class ApplyHomeViewTask implements Runnable {

    private final NwView mNwView;

    ApplyHomeViewTask(NwView nwView) {
        mNwView = nwView;
    }

    @Override
    public void run() {
        mNwView.nativeApplyHomeView();
        mNwView.requestRender();
    }
}
