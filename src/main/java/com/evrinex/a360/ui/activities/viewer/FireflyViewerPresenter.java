/*
 * Adapts a Firefly 3D view to the viewer's strategy and callback interfaces. Panel actions such as
 * isolating, selecting or hiding nodes and toggling layers are recorded in a StringViewerState,
 * reported to the ViewerListener host and then applied to the fragment's viewer. attachFragment or
 * initViewer must run first, because most methods dereference fragment without a null check.
 * Events coming back from the view arrive in sendEvent, which forwards load, touch and layout
 * changes to the host and restores a saved camera view. Walkthrough, selection-clearing and option
 * methods are empty, and the topology and measure queries return false.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.evrinex.a360.ui.activities.callbacks.ItemCallback;
import com.evrinex.a360.ui.activities.callbacks.ViewerCallbacks;
import com.evrinex.a360.ui.activities.viewer.state.StringViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.a360.ui.fragments.viewerangle.DockedBarAnglePopup;
import com.evrinex.firefly.FireflyCamera;
import com.evrinex.firefly.FireflyCameraEx;
import com.evrinex.firefly.FireflyLayer;
import com.evrinex.firefly.FireflyObject;
import com.evrinex.firefly.FireflyUtil;
import com.evrinex.firefly.FireflyView;
import com.evrinex.firefly.fragment.FireflyFragment;
import com.evrinex.firefly.fragment.FireflyViewComponent;
import com.evrinex.nwviewer.NwOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class FireflyViewerPresenter implements ViewerCallbacks, ViewerStrategy, FireflyViewComponent {

    /**
     * The Firefly fragment, set by attachFragment or initViewer and read by nearly every viewer
     * call.
     */
    FireflyFragment fragment;
    /**
     * Saved hidden parts, part visibility and layer visibility. It is created in the constructor,
     * can be replaced through setViewerState and is recreated lazily by getViewerState.
     */
    StringViewerState viewerPanel;
    private DockedBarAnglePopup viewOptionsPopup;
    /**
     * Holds the data of event 109 and is passed to restoreViewData when event 2 arrives; it stays
     * null until event 109 is received.
     */
    private Boolean restoreViewFlag;
    /**
     * The bundle from onViewStateRestored, applied to the camera on event 2; a null value means
     * there is nothing to restore.
     */
    private Bundle savedViewState;
    final ViewerListener host;

    public FireflyViewerPresenter(ViewerListener host) {
        this.host = host;
        createViewerState();
    }

    @Override
    public void setFullscreen(boolean fullscreen, Activity context) {
        // The angle popup is built lazily on the first call, using that call's activity. Its item
        // callback applies the chosen view option, by index, to whichever viewer the fragment
        // holds at the time of the tap.
        if (viewOptionsPopup == null) {
            viewOptionsPopup = new DockedBarAnglePopup(new ItemCallback() {
                @Override
                public void onItemSelected(int index) {
                    FireflyCamera.setViewOption(fragment.getViewer(), index, true, false);
                }
            }, context);
        }
        // Entering full screen shows the popup anchored below its expand button; leaving full
        // screen dismisses it.
        if (fullscreen) {
            viewOptionsPopup.popup.showAsDropDown(viewOptionsPopup.expandButton);
        } else {
            viewOptionsPopup.popup.dismiss();
        }
    }

    @Override
    public void showTitle(String title) {
        // Panel actions follow the same order: update the saved state if present, close the panel
        // through the host, then apply the change to the viewer. Here the title becomes the only
        // hidden part and its node is isolated.
        if (viewerPanel != null) {
            viewerPanel.setHiddenParts(new String[]{title});
        }
        host.onPanelClosed();
        FireflyObject.isolateNode(fragment.getViewer(), title);
    }

    @Override
    public void showCount(String s, int position) {
        host.onPanelClosed();
        host.onStatusChanged(s, position);
    }

    @Override
    public void showMessage(String url) {
        // The node with the given name is selected, then the name is reported to the host as the
        // current URL.
        FireflyObject.selectNodeByName(fragment.getViewer(), url);
        host.onUrlChanged(url);
        host.onPanelClosed();
    }

    @Override
    public void setFlag(String url, boolean flag) {
        if (viewerPanel != null) {
            // The part's visibility is saved, then the same flag shows or hides the node on the
            // viewer.
            viewerPanel.setPartVisibility(new String[]{url}, flag);
        }
        host.onPanelClosed();
        FireflyObject.showNode(fragment.getViewer(), url, flag);
    }

    @Override
    public void setStatus(int layerId, boolean visible) {
        if (viewerPanel != null) {
            // The saved state keys layers by string, so layer 7 is stored as "7", while the viewer
            // receives the int id.
            viewerPanel.setLayerVisibility(String.valueOf(layerId), visible);
        }
        host.onPanelClosed();
        FireflyLayer.showLayer(fragment.getViewer(), layerId, visible);
    }

    @Override
    public void onRefresh() {
        if (viewerPanel != null) {
            // Refresh clears the saved layer state and makes every layer visible again.
            viewerPanel.resetLayers();
        }
        host.onPanelClosed();
        FireflyLayer.showLayers(fragment.getViewer(), true);
    }

    @Override
    public void setWalkToolPosition(float x, float y, float z) {
    }

    @Override
    public void takeScreenshot() {
        // Does nothing when no fragment is attached; otherwise the bitmap reaches the host later
        // through the screenshot listener.
        if (fragment != null) {
            fragment.onScreenshotClicked(new FireflyView.ScreenshotListener() {
                @Override
                public void onScreenshotTaken(Bitmap bitmap) {
                    host.onScreenshotTaken(bitmap);
                }
            });
        }
    }

    @Override
    public void startWalkthrough() {
    }

    @Override
    public void setWalkthroughGravity(boolean showProgress) {

    }

    @Override
    public void clearPartSelection() {

    }

    @Override
    public ViewerStateBase getViewerState() {
        // A fresh state is created when none is held, so the returned value is not null.
        if (viewerPanel == null) {
            createViewerState();
        }
        return viewerPanel;
    }

    @Override
    public void setViewerState(ViewerStateBase viewerState) {
        // Only a StringViewerState replaces the current one; null or any other state type is
        // ignored and the old state is kept.
        if (viewerState != null) {
            if (viewerState instanceof StringViewerState) {
                viewerPanel = (StringViewerState) viewerState;
            }
        }
    }

    @Override
    public void createViewerState() {
        viewerPanel = new StringViewerState();
    }

    @Override
    public boolean hasTopology() {
        return false;
    }

    @Override
    public boolean isMeasureAvailable() {
        return false;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void attachFragment(Fragment item) {
        // The cast means any fragment that is not a FireflyFragment throws ClassCastException;
        // initialize registers this presenter with the fragment.
        fragment = (FireflyFragment) item;
        fragment.initialize(this);
    }

    @Override
    public void onStop() {
        // Stopping clears the saved part state and restores all hidden nodes on the viewer.
        if (viewerPanel != null) {
            viewerPanel.resetParts();
        }
        host.onPanelClosed();
        FireflyObject.restoreHiddenNodes(fragment.getViewer());
    }

    @Override
    public void applyOptions(NwOptions nwOptions) {
    }

    @Override
    public void onStart() {
        // Starting clears any node selection before the panel is closed.
        FireflyObject.deselectNode(fragment.getViewer());
        host.onPanelClosed();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        savedViewState = savedInstanceState;
    }

    @Override
    public void clearSelection() {

    }

    /**
     * Creates a new fragment, registers this presenter and sends it event 109 with localFile as
     * its data. The design is then loaded from localTabPath, with type "fysc" for local files and
     * "fydo" otherwise. The URL, header, URN, model type, fit, tree, property and option arguments
     * are not read here.
     */
    @Override
    public void initViewer(final Context appContext, final boolean localFile, String localTabPath, String fileUrl, String headers, String fileUrn, int modelTypeFydo, int modelTypeFysc, boolean autoFit, boolean hasModelTree, boolean shouldShowAecProperties, HashMap<String, String> viewOptions) {
        fragment = new FireflyFragment();
        fragment.initialize(this);
        final String fydoString = localFile ? "fysc" : "fydo";
        fragment.sendEvent(109, null, localFile, null);
        // The runnable and the 600L value are handed to loadDesignData; the runnable does work
        // only for local files, where it sets the viewer background.
        fragment.loadDesignData(localTabPath, fydoString, new Runnable() {
            @Override
            public void run() {

                if (localFile) {
                    String image = "viewer_bg.png";
                    AssetManager assetManager = appContext.getAssets();
                    if (assetManager != null) {
                        OutputStream out;
                        InputStream in;
                        try {
                            // copy the background image from the assets to the files dir if it is not there yet
                            File filesDir = appContext.getFilesDir();
                            if (filesDir == null) {
                                // Without a files directory, the runnable returns before the
                                // background is set.
                                return;
                            }
                            String[] imageNames = assetManager.list("background");
                            // The first entry listed under the assets "background" folder is
                            // copied into the files directory, in 1024-byte chunks, only when a
                            // file of that name is not already there.
                            String imagePath = filesDir.getAbsolutePath() + "/" + imageNames[0];

                            final File imageFile = new File(imagePath);
                            if (!imageFile.exists()) {
                                in = appContext.getAssets()
                                        .open("background/" + imageNames[0]);
                                out = new FileOutputStream(imageFile);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            }
                        } catch (IOException e) {
                            // An IOException ends the copy, and control continues to the
                            // background call below.
                            e.getMessage();
                        }
                        // The background is set using the name held in image, not the name of the
                        // asset copied above.
                        FireflyUtil.setBackgroundWithImage(fragment.getViewer(), image);

                    }
                }

            }
        }, 600L);

    }

    @Override
    public void sendEvent(int eventId, MotionEvent motionEvent, Object data, Object data2) {
        // event ids sent by the Firefly view
        switch (eventId) {
            // For id 3 the data must be a Long; it is cast and passed to onModelLoadFailed.
            case 3:
                host.onModelLoadFailed((Long) data);
                break;
            case 109:
                host.onLayoutChanged();
                restoreViewFlag = (Boolean) data;
                break;
            // For id 14 the selected node and layer names are read. When both are empty the host
            // is also told the viewer is ready, and both names and the touch event are then always
            // forwarded.
            case 14:

                String title = FireflyObject.getSelectedNodeName(fragment.getViewer());
                String layerTitle = FireflyObject.getSelectedLayerName(fragment.getViewer());
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(layerTitle)) {
                    host.onViewerReady();
                }
                host.onTitleChanged(layerTitle);
                host.onUrlChanged(title);
                host.onViewerTouch(motionEvent, layerTitle, title);
                break;
            // For id 2, camera actions are enabled with argument 2, and a saved view, if any, is
            // restored with restoreViewFlag.
            case 2:
                FireflyCamera.enableActions(fragment.getViewer(), 2);
                if (savedViewState != null) {
                    FireflyCameraEx.restoreViewData(fragment.getViewer(), savedViewState, restoreViewFlag);
                }
                break;
            case 4:
                host.onModelLoaded();
                break;
        }

    }

    @Override
    public void goHome() {
        // Moves the camera to the home view; fragment must be attached.
        FireflyCameraEx.applyToHomeView(fragment.getViewer());
    }

    /**
     * A Firefly design loads from a local file; there is no load to cancel.
     */
    @Override
    public void onBackPressed() {
    }

}
