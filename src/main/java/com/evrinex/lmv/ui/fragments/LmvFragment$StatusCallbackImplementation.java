package com.evrinex.lmv.ui.fragments;

import android.view.View;

import com.evrinex.lmv.controller.LmvViewerBus$LoadCompleteEvent;
import com.evrinex.nwviewer.NwView$StatusCallbacks;
import com.evrinex.nwviewer.NwViewerError;

import java.lang.ref.WeakReference;

/**
 * Implementation of status callbacks used by {@link LmvFragment} to receive events from the {@link com.evrinex.nwviewer.NwView}.
 * Loading and rendering state is forwarded to the fragment and its LmvInterface.
 */
public class LmvFragment$StatusCallbackImplementation implements NwView$StatusCallbacks {
    /**
     * A weak reference, so the viewer's status callbacks do not keep the fragment reachable.
     */
    private final WeakReference<LmvFragment> lmv;


    private String mLastProgressMessage;
    private long mLastProgressMessageTimeMillis;
    /**
     * A message is forwarded only if more than 1000 ms have passed since the last forwarded one
     * and it differs from it. Skipped messages are dropped, not queued. Because the stored time
     * starts at 0, the first message always passes. message must be non-null.
     */
    private static final long LOADING_MESSAGE_THRESHOLD_MILLIS = 1000;

    public LmvFragment$StatusCallbackImplementation(LmvFragment lmv) {
        this.lmv = new WeakReference<LmvFragment>(lmv);
    }

    @Override
    public double getUsedMemorySize() {
        // Always reports 0.0.
        return 0.0;
    }

    @Override
    public void onLoadFinished(boolean isSuccess) {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            // A stopped view is reported as cancelled, whatever isSuccess says.
            if (lmv.get().mNwView.isStopped()) {
                lmv.get().mLmvInterface.onModelLoadCanceled();
            } else if (isSuccess) {
                lmv.get().mLmvInterface.onModelLoadSuccess();
                LmvViewerBus$LoadCompleteEvent.postLoadComplete(lmv.get().mNwView.get2DTools().isPaperVisible());
            } else {
                lmv.get().mLmvInterface.onModelLoadFailed();
            }
        }
    }

    @Override
    public void onLoadMessage(String message) {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Filtering the loading messages to be displayed to the user.
            if ((currentTimeMillis - mLastProgressMessageTimeMillis > LOADING_MESSAGE_THRESHOLD_MILLIS) && !message.equals(mLastProgressMessage)) {
                // If it was over a second and it is a new message, display it to the user
                lmv.get().mLmvInterface.setLoadingProgressMessage(message);
                mLastProgressMessageTimeMillis = currentTimeMillis;
                mLastProgressMessage = message;
            }
        }
    }

    /**
     * This method is called by NW (if set) when some part of the load progress has completed to update a loading progress bar.
     * This event is fired frequently during load, and in turn its purpose is to forward it to an activity to handle directly.
     *
     * @param percent the percentage of loading done.
     */
    @Override
    public void onLoadProgress(float percent) {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            // Scaled by 100 and truncated, so 0.425 becomes 42.
            lmv.get().mLmvInterface.setLoadingProgress((int) (percent * 100));
        }
    }

    /**
     * This method defines the rendering loading indication.
     * If this method is called, it means the rendering is finished before all the textures are loaded and we
     * need to wait before setting the state to true in order to hide the rendering loading icon.
     */
    @Override
    public void onPendingTexturesCompleted() {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            if (!lmv.get().mPendingTexturesFinished) { // only enter once
                lmv.get().mPendingTexturesFinished = true;
                // Runs renderFinished only when the first frame had already been reached while
                // textures were still pending.
                if (lmv.get().mFirstRenderingFinished) {
                    lmv.get().mProcessingLoadingSign.setVisibility(View.GONE);
                    renderFinished();
                }
            }
        }
    }

    /**
     * This method hides the rendering loading indication if all textures are loaded.
     */
    @Override
    public void onRenderingFinished() {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            // While textures are pending, the spinner stays and renderFinished is left to
            // onPendingTexturesCompleted. Together the two paths call renderFinished at most once
            // per view.
            if (lmv.get().mPendingTexturesFinished) {
                lmv.get().mProcessingLoadingSign.setVisibility(View.GONE);
                if (!lmv.get().mFirstRenderingFinished) {
                    renderFinished();
                }
            }
            lmv.get().mFirstRenderingFinished = true;
            lmv.get().postTapEventIfFirstRenderFinished();
        }
    }

    /**
     * This method defines the load indication while waiting for the first frame to be rendered.
     */
    @Override
    public void onRenderingStarted() {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            if (!lmv.get().mFirstRenderingFinished) {
                lmv.get().mProcessingLoadingSign.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This method is called by NW to assist in rendering state handling.
     * This function must activate the rendering loading indication if textures are waiting for load.
     */
    @Override
    public void onTexturesPending() {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            // Ignored once the first frame has rendered.
            if (!lmv.get().mFirstRenderingFinished) {
                lmv.get().mProcessingLoadingSign.setVisibility(View.VISIBLE);
                lmv.get().mPendingTexturesFinished = false;
            }
        }
    }

    @Override
    public void onViewerException(NwViewerError nwError) {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            lmv.get().mLmvInterface.onViewerException(nwError);
        }
        new StringBuilder("Viewer Exception reported to LmvFragment : ").append(nwError.toString());
    }

    @Override
    public void onViewerLoadError(NwViewerError nwError) {
        if ((lmv.get() != null) && (lmv.get().mLmvInterface != null)) {
            lmv.get().mLmvInterface.onLoadError(nwError);
        }
        new StringBuilder("Viewer Load Error reported to LmvFragment : ").append(nwError.getErrorCode()).append(" : ")
                .append(nwError.toString());
    }

    /**
     * Callers have already checked that the fragment is alive. Any previous parts service is
     * stopped before the layers and parts requests are sent.
     */
    private void renderFinished() {
        if (lmv.get().mLmvInterface != null) {
            lmv.get().mLmvInterface.onFirstRenderingFinished();
        }

        // 1. Once the rendering finished, need to remove the existing service
        lmv.get().stopPartsService(lmv.get());

        // 2. Load Layers ansync (For 2D docs only)
        lmv.get().loadLayersIfNeeded();

        // 3. Load the parts list
        lmv.get().loadPartsList();
    }
}
