/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly.fragment;

import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Whoever drives a FireflyFragment: it receives the viewer's events by id (2: the view is ready
 * for the camera, 3: loading failed, with the request id, 4: the model loaded, 14: a touch picked
 * something) and the saved view state.
 */
public interface FireflyViewComponent {

    void sendEvent(int eventId, MotionEvent motionEvent, Object data, Object data2);

    void onViewStateRestored(Bundle savedInstanceState);

    void clearSelection();
}
