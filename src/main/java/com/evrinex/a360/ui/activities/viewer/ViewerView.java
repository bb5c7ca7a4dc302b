/*
 * Contract for a viewer component driven by the activity. It initializes, loads and opens sheets,
 * controls full screen, options and progress display, and releases or resets the viewer. Through
 * getViewerListener it exposes the current viewer state, and through getMenuState a
 * ViewerCallbacks object. The context-menu handlers use these to read selected ids and to update
 * the menu.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.app.Activity;
import android.content.Context;

import com.evrinex.a360.ui.activities.callbacks.ViewerCallbacks;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.nwviewer.NwOptions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.util.HashMap;

public interface ViewerView {
    public void clearSelection();
    public ViewerStateBase getViewerListener();
    public void initialize();
    public boolean isLoaded();
    public boolean isReady();
    public void loadSheet(SheetEntity sheet, StorageEntity.EntitySource source, Context context, android.support.v4.app.FragmentManager fragmentManager, boolean loadSheet, HashMap<String, String> navigation);
    public void openSheet(Context context, android.support.v4.app.FragmentManager fragmentManager, SheetEntity sheet, String urn,
                          boolean forceReload, boolean reloadData, boolean resetSelection);
    public void release();
    public void reset();

    public void setFragmentManager(android.support.v4.app.FragmentManager fragmentManager);
    public void setFullScreen(boolean isFullScreen, Activity activity);
    public void setOptions(NwOptions options);
    public void setShowProgress(boolean showProgress);
    public void setViewerListener(ViewerStateBase viewerListener);
    public void setViewPosition(float x, float y, float z);
    public void showLoading();

	public ViewerCallbacks getMenuState();
}
