/*
 * Common operations that ViewerManager drives on each viewer implementation: building or
 * reattaching its fragment, forwarding user commands, answering capability queries and holding a
 * viewer state.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.nwviewer.NwOptions;

import java.util.HashMap;

public interface ViewerStrategy {
    void setWalkToolPosition(float x, float y, float z);
    /**
     * In the strategies shown, a new fragment is built only when restoreViewState is true.
     */
    void initViewer(Context context, boolean is3D, String url, String urn, String modelGuid, String resourseUrl,
            int maxPartsToProcess, int maxPropertiesPerPartToProcess, boolean isFireflyOffline,
            boolean enableMeasureTool, boolean restoreViewState, HashMap<String, String> headers);
    void attachFragment(Fragment fragment);
    void setViewerState(ViewerStateBase viewerListener);
    void applyOptions(NwOptions nwOptions);
    void setWalkthroughGravity(boolean showProgress);
    void setFullscreen(boolean fullscreen, Activity activity);
    void goHome();
    void startWalkthrough();
    Fragment getFragment();
    void takeScreenshot();
    void clearPartSelection();
    boolean isMeasureAvailable();
    boolean hasTopology();
    void onBackPressed();
    ViewerStateBase getViewerState();
    /**
     * Replaces the state with a fresh one; getViewerState returns the current one.
     */
    void createViewerState();
}
