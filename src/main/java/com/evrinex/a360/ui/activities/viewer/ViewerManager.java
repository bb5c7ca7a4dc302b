/*
 * Picks one of three viewer strategies for a sheet and shows its fragment in R.id.viewer_content
 * under the tag TAG_VIEWER_FRAGMENT. It then forwards ViewerView calls to whichever strategy is
 * active. loadSheet and openSheet set the active strategy, and after a restore the constructor
 * recovers it from the tagged fragment. Until a strategy is chosen, every forwarding method does
 * nothing or returns null or false.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.callbacks.ViewerCallbacks;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.a360.ui.fragments.viewer.LmvViewerFragment;
import com.evrinex.firefly.fragment.FireflyFragment;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public final class ViewerManager implements ViewerView {
    /**
     * Read once from user preferences in the constructor. It decides whether openSheet, and
     * loadSheet for sources other than Nitrogen, use the WebGL strategy.
     */
    private final boolean webGlEnabled;
    private ViewerStrategy activeStrategy;
    private ViewerStrategy fireflyStrategy;
    private ViewerStrategy lmvStrategy;
    private ViewerStrategy webGlStrategy;

    public ViewerManager(ViewerListener viewerListener,
            FragmentManager fragmentManager,
            Bundle savedInstanceState) {
        fireflyStrategy = new FireflyViewerPresenter(viewerListener);
        lmvStrategy = new LmvViewerStrategy(viewerListener);
        webGlStrategy = new WebGlViewerStrategy(viewerListener);
        webGlEnabled = UserSession.getInstance().preferences.getBoolean(R.string.enable_web_gl_viewer, false);
        // On a restore, the tagged fragment's type identifies which strategy owned it. Attaching
        // gives that strategy its fragment reference back and routes the fragment's callbacks to
        // it again. An unknown or missing fragment leaves no active strategy.
        if (savedInstanceState != null) {
            Fragment viewerFragment = fragmentManager.findFragmentByTag("TAG_VIEWER_FRAGMENT");
            if (viewerFragment instanceof LmvFragment) {
                activeStrategy = lmvStrategy;
            } else if (viewerFragment instanceof FireflyFragment) {
                activeStrategy = fireflyStrategy;
            } else if (viewerFragment instanceof LmvViewerFragment) {
                activeStrategy = webGlStrategy;
            }
            if (activeStrategy != null) {
                activeStrategy.attachFragment(viewerFragment);
            }
        }
    }

    @Override
    public ViewerStateBase getViewerListener() {
        return activeStrategy != null ? activeStrategy.getViewerState() : null;
    }

    @Override
    public void setViewPosition(float x, float y, float z) {
        if (activeStrategy != null) {
            activeStrategy.setWalkToolPosition(x, y, z);
        }
    }

    @Override
    public void openSheet(Context context, FragmentManager fm, SheetEntity sheetEntity, String urlString,
            boolean hasTopology, boolean enableMeasure, boolean is3d) {
        if (webGlEnabled) {
            // By parameter position, hasTopology goes into enableMeasureTool and enableMeasure
            // into restoreViewState. restoreViewState is the flag that makes the LMV and WebGL
            // strategies build a new fragment.
            webGlStrategy.initViewer(context, is3d, urlString, urlString, null, urlString, -1, Integer.MAX_VALUE, true,
                    hasTopology, enableMeasure, null);
            activeStrategy = webGlStrategy;
        } else {
            lmvStrategy.initViewer(null, is3d, urlString, null, null, urlString, -1, Integer.MAX_VALUE, true,
                    hasTopology, enableMeasure, null);
            activeStrategy = lmvStrategy;
        }

        // A fresh state replaces any previous one before comments are turned off and the sheet,
        // with no source, is stored in it.
        activeStrategy.createViewerState();
        activeStrategy.getViewerState().commentsDisabled = true;
        activeStrategy.getViewerState().setSheet(sheetEntity, null);
        // Replacing under this tag is what lets the constructor find this fragment after a
        // restore.
        fm.beginTransaction().replace(R.id.viewer_content, activeStrategy.getFragment(), "TAG_VIEWER_FRAGMENT").commit();
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        if (activeStrategy != null && activeStrategy.getFragment() != null) {
            fragmentManager.beginTransaction().remove(activeStrategy.getFragment()).commit();
        }
    }

    @Override
    public void setViewerListener(ViewerStateBase viewerListener) {
        if (activeStrategy == null || viewerListener == null) {
            return;
        }

        activeStrategy.setViewerState(viewerListener);
    }

    @Override
    public void setOptions(NwOptions nwOptions) {
        if (activeStrategy != null) {
            activeStrategy.applyOptions(nwOptions);
        }
    }

    @Override
    public void loadSheet(SheetEntity sheetEntity, EntitySource entitySource, Context context, FragmentManager fm,
            boolean enableMeasurements, HashMap<String, String> headersMap) {
        if (sheetEntity == null || context == null) {
            return;
        }
        final A360Application application = (A360Application) context.getApplicationContext();
        ViewerStrategy strategy;
        String urn = null;
        String modelGuid = sheetEntity.guid;
        String fileUrl;

        // Order of choice: WebGL when it is enabled and the source is not Nitrogen, then LMV for
        // LMV sheets, then Firefly when a local URI exists. If none applies, the method returns
        // and the active strategy is unchanged.
        if (entitySource != EntitySource.Nitrogen && webGlEnabled) {
            strategy = webGlStrategy;
            strategy.createViewerState();
            urn = sheetEntity.vieweingServiceUrn;
            fileUrl = sheetEntity.getFileUrl();
            // The WebGL path uses sheetGuid and vieweingServiceUrn in place of guid and a null
            // URN.
            modelGuid = sheetEntity.sheetGuid;
        } else if (sheetEntity.isLmv()) {
            strategy = lmvStrategy;
            strategy.createViewerState();
            fileUrl = sheetEntity.getFileUrl();
        } else {
            if (!TextUtils.isEmpty(sheetEntity.localUri)) {
                strategy = fireflyStrategy;
                strategy.createViewerState();
                fileUrl = sheetEntity.localUri;
                try {
                    // Example: a local URI a%20b.dwg becomes a b.dwg. If UTF-8 were reported
                    // unsupported, the undecoded URI would be kept.
                    fileUrl = URLDecoder.decode(fileUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                return;
            }
        }

        strategy.getViewerState().setSheet(sheetEntity, entitySource);

        // The limits are stored as text, with defaults of -1 and Integer.MAX_VALUE.
        // Integer.valueOf throws NumberFormatException on non-numeric text.
        int maxPartsToProcess = Integer.valueOf(
                application.getPreferences().getString(R.string.max_parts_to_process, "-1"));
        int maxPropertiesPerPartToProcess = Integer.valueOf(
                application.getPreferences().getString(R.string.max_properties_per_part_to_process, "2147483647"));

        // Here restoreViewState receives enableMeasurements and enableMeasureTool is always false.
        // Only a true restoreViewState makes the LMV and WebGL strategies build a new fragment.
        strategy.initViewer(context, sheetEntity.is3D(), fileUrl, urn, modelGuid, sheetEntity.resourceUrlString,
                maxPartsToProcess, maxPropertiesPerPartToProcess, false, false, enableMeasurements, headersMap);
        activeStrategy = strategy;

        try {
            // commit throws IllegalStateException once the host has saved its state. The exception
            // is caught, so no fragment is swapped in at that point.
            fm.beginTransaction().replace(R.id.viewer_content, activeStrategy.getFragment(), "TAG_VIEWER_FRAGMENT").commit();
        } catch (IllegalStateException e) {
            new StringBuilder("Failed to begin transaction: ").append(e.toString());
        }
    }

    @Override
    public void setShowProgress(boolean showProgress) {
        if (activeStrategy != null) {
            activeStrategy.setWalkthroughGravity(showProgress);
        }
    }

    @Override
    public void setFullScreen(boolean fullscreen, Activity activity) {
        if (activeStrategy != null) {
            activeStrategy.setFullscreen(fullscreen, activity);
        }
    }

    @Override
    public void release() {
        // Sends the active viewer to its home view.
        if (activeStrategy != null) {
            activeStrategy.goHome();
        }
    }

    @Override
    public void reset() {
        if (activeStrategy != null) {
            // Starts a walkthrough in the active viewer; the WebGL strategy ignores it.
            activeStrategy.startWalkthrough();
        }
    }

    @Override
    public ViewerCallbacks getMenuState() {
        // Always returns the Firefly strategy, whichever one is active. The cast throws
        // ClassCastException unless FireflyViewerPresenter implements ViewerCallbacks.
        return (ViewerCallbacks) fireflyStrategy;
    }

    @Override
    public void initialize() {
        if (activeStrategy != null) {
            activeStrategy.onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        if (activeStrategy != null) {
            activeStrategy.takeScreenshot();
        }
    }

    @Override
    public void clearSelection() {
        if (activeStrategy != null) {
            activeStrategy.clearPartSelection();
        }
    }

    @Override
    public boolean isLoaded() {
        // True only when the active viewer offers measuring; always false for WebGL.
        return activeStrategy != null && activeStrategy.isMeasureAvailable();
    }

    @Override
    public boolean isReady() {
        // True only when the active viewer reports topology; always false for WebGL.
        return activeStrategy != null && activeStrategy.hasTopology();
    }
}
