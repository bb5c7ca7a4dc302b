/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.firefly.FireflyView;

import java.io.File;

/**
 * Shows a Firefly design. A design "loads" when its file exists: the component then hears that
 * the view is ready (event 2) and the model loaded (event 4), and the callback runs after the
 * given delay. A missing file is a failed load (event 3). A tap reports a pick (event 14).
 */
public class FireflyFragment extends android.support.v4.app.Fragment {

    static final int EVENT_VIEW_READY = 2;
    static final int EVENT_LOAD_FAILED = 3;
    static final int EVENT_MODEL_LOADED = 4;
    static final int EVENT_PICK = 14;

    private FireflyViewComponent component;
    private FireflyView viewer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long requestId;
    private Runnable pendingLoad;

    public void initialize(final FireflyViewComponent component) {
        this.component = component;
    }

    public FireflyView getViewer() {
        return viewer;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        viewer = new FireflyView(getActivity());
        viewer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    sendEvent(EVENT_PICK, event, null, null);
                }
                return true;
            }
        });
        if (savedInstanceState != null && component != null) {
            component.onViewStateRestored(savedInstanceState);
        }
        if (pendingLoad != null) {
            handler.post(pendingLoad);
        }
        return viewer;
    }

    /**
     * Loads the design at path (of the given kind, "fysc" for a local file, "fydo" for a remote
     * one); onLoaded runs delayMillis after a successful load.
     */
    public void loadDesignData(final String path, final String kind, final Runnable onLoaded, final long delayMillis) {
        final long request = ++requestId;
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                pendingLoad = null;
                if (path != null && new File(path).exists()) {
                    sendEvent(EVENT_VIEW_READY, null, null, null);
                    sendEvent(EVENT_MODEL_LOADED, null, null, null);
                    handler.postDelayed(onLoaded, delayMillis);
                } else {
                    sendEvent(EVENT_LOAD_FAILED, null, request, null);
                }
            }
        };
        // the design loads into the view, so a load asked for before the view exists waits for it
        if (viewer != null) {
            handler.post(pendingLoad);
        }
    }

    public void sendEvent(final int eventId, final MotionEvent motionEvent, final Object data, final Object data2) {
        if (component != null) {
            component.sendEvent(eventId, motionEvent, data, data2);
        }
    }

    public void onScreenshotClicked(final FireflyView.ScreenshotListener listener) {
        if (viewer != null) {
            listener.onScreenshotTaken(viewer.takeScreenshot());
        }
    }
}
