/*
 * Lists the layers of one sheet, read from the layer content URI and filtered by fileId equal to
 * the sheet URL, and keeps a local map from layer id to visibility plus one selected layer id. The
 * map is built once, when a load finishes with layersAvailable set, with every layer visible;
 * syncLayerState then overlays the viewer's isolation and layer states. Taps and toggles in the
 * list change the local state and post show, hide, isolate or show-all events through
 * LmvInteractions. Events arriving through the @Subscribe methods, registered on LmvViewerBus from
 * onCreate to onDestroy, update the same map and selection. Changes end in notifyUriChanged, which
 * redraws the rows and enables the isolate button only while a layer is selected.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.EntityClickListener;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.utils.LayersAnalytics;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.fragment.SingleEntityFragment;
import com.evrinex.helpers.view.util.ViewUtils;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class LmvLayerFragment extends SingleEntityFragment<LmvLayerEntity> implements LayerStateProvider,
        LayerActionListener {
    /**
     * Bundle keys for the arguments written in newInstance and read in onCreateView; the
     * saved-state key carries layersAvailable across recreation.
     */
    private static final String ARGS_SHEET_URL = "LmvLayerFragment.ARGS_SHEET_URL";
    private static final String ARGS_ERROR_MESSAGE = "LmvLayerFragment.ARGS_ERROR_MESSAGE";
    private static final String ARGS_IS_WEBGL_VIEWER = "LmvLayerFragment.ARGS_IS_WEBGL_VIEWER";
    private static final String SAVED_INSTANCE_LAYERS_AVAILALBE = "SAVED_INSTANCE_LAYERS_AVAILALBE";

    /**
     * Read from the arguments; it is the single selection argument matched against the fileId
     * column.
     */
    private String sheetUrl;
    private String errorMessage;
    private Button isolateButton;
    private TextView titleView;
    private ListView layerListView;
    /**
     * Set in onAttach only when the host activity implements EntityClickListener; while null,
     * onLayerSelected does nothing.
     */
    private EntityClickListener viewerCallbacks;
    /**
     * Set only in newInstance and not stored in the arguments; being weak, getViewer may return
     * null once the viewer is gone.
     */
    private WeakReference<ViewerState<Long, Integer>> viewerRef;

    // Whether the layers have been loaded and can be shown.
    public boolean layersAvailable = false;

    // Map layer ids to visibility states
    HashMap<String, Boolean> layerVisibility;

    // The selected layer id, or null.
    String selectedLayerId;

    /**
     * Only the viewer reference goes straight onto the instance; the sheet URL, error message and
     * WebGL flag travel in the arguments.
     */
    public static LmvLayerFragment newInstance(String sheetUrl, String errorMsg, ViewerState<Long, Integer> viewer,
                                               boolean isWebglViewer) {
        final LmvLayerFragment lmvLayerFragment = new LmvLayerFragment();
        lmvLayerFragment.viewerRef = new WeakReference<ViewerState<Long, Integer>>(viewer);
        lmvLayerFragment.syncLayerState();

        final Bundle arguments = new Bundle();
        arguments.putString(ARGS_SHEET_URL, sheetUrl);
        arguments.putString(ARGS_ERROR_MESSAGE, errorMsg);
        arguments.putBoolean(ARGS_IS_WEBGL_VIEWER, isWebglViewer);
        lmvLayerFragment.setArguments(arguments);

        return lmvLayerFragment;
    }

    /**
     * The scroll position is the layer's index in the HashMap's iteration order, not its cursor
     * row: for a map iterating a, b, c, id c scrolls to position 2. Nothing happens when the
     * adapter, list or map is not there yet, or the id is absent.
     */
    private void scrollToLayer(String layerId) {
        if (adapter != null && layerListView != null && layerVisibility != null) {
            int pos = 0;
            for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                if (entry.getKey().equals(layerId)) {
                    layerListView.smoothScrollToPosition(pos);
                    break;
                }
                pos++;
            }
        }
    }

    private void setSelectedLayer(String layerId) {
        this.selectedLayerId = layerId;
        scrollToLayer(selectedLayerId);
    }

    private ViewerState<Long, Integer> getViewer() {
        return viewerRef != null ? viewerRef.get() : null;
    }

    /**
     * Does nothing until the map exists and the viewer is still reachable. An isolated layer in
     * the viewer first becomes the only visible and the selected layer; then each viewer layer
     * state overwrites or adds its key as a string (viewer id 42 becomes "42"), so viewer states
     * win over the isolation step.
     */
    private void syncLayerState() {
        if (viewerRef != null && viewerRef.get() != null && layerVisibility != null) {
            final ViewerState<Long, Integer> viewer = getViewer();

            // show only the viewer's selected layer and make it the selected layer here too
            if (viewer.isIsolatedLayerValid()) {
                final String activeLayerIdStr = String.valueOf(viewer.getIsolatedLayer());
                for (Map.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                    // Putting a key that already exists only replaces its value, so this is no
                    // structural change while iterating and raises no
                    // ConcurrentModificationException.
                    layerVisibility.put(String.valueOf(entry.getKey()), entry.getKey().equals(activeLayerIdStr));
                }

                setSelectedLayer(activeLayerIdStr);
            }

            // make layer visibilities match the viewer's visibility states
            for (Map.Entry entry : viewer.getLayerStates().entrySet()) {
                ((HashMap) layerVisibility).put(String.valueOf(entry.getKey()), entry.getValue());
            }

            notifyUriChanged();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewer_layer_and_object;
    }

    @Override
    protected Intent createFetchIntent(boolean forceRefresh) {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return LmvLayerEntity.CONTENT_URI;
    }

    /**
     * The fragment passes itself twice, serving as both the LayerStateProvider and the
     * LayerActionListener it implements, so rows read visibility and selection from it and report
     * taps to it.
     */
    @Override
    protected BindingCursorAdapter createAdapter() {
        return new SingleTypeCursorAdapter(getActivity(), new LayerCellAdapter(this, this));
    }

    /**
     * The view is shown even with no rows, but the cursor reaches the adapter only once
     * layersAvailable is true.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // make the view visible, also when there are no results
        getView().setVisibility(View.VISIBLE);

        if (layersAvailable) {
            // it's ok to call it, we have layers
            super.onLoadFinished(loader, data);

            // create the layer visibility map unless it already exists.
            if (layerVisibility == null && data != null && data.moveToFirst()) {
                // Every layer starts visible; rows that do not convert to an entity are left out,
                // and isLayerVisible treats missing ids as visible anyway.
                layerVisibility = new HashMap<String, Boolean>();

                LmvLayerEntity layerEntity = BaseEntity.createFromCursor(LmvLayerEntity.class, data);
                if (layerEntity != null) {
                    layerVisibility.put(layerEntity.id, true);
                }
                // moveToFirst already consumed the first row, so this loop continues from the
                // second.
                while (data.moveToNext()) {
                    layerEntity = BaseEntity.createFromCursor(LmvLayerEntity.class, data);
                    if (layerEntity != null) {
                        layerVisibility.put(layerEntity.id, true);
                    }
                }
            }

            // Runs on every finished load, so a reload reapplies the viewer's isolation and layer
            // states over local changes.
            syncLayerState();
        }
    }

    /**
     * Sets the list of layers when they are available.
     */
    public void setupViews(View view) {
        // Needs an attached activity and a view; layerListView must already be set, as
        // onCreateView does before calling this.
        if (getActivity() == null || view == null) return;

        layerListView.setAdapter(adapter);
        if (view != null) {
            View layersEmptyView = view.findViewById(R.id.fragment_empty_state_main_container);
            ListView layersList = (ListView) view.findViewById(R.id.viewer_layer_and_object_listView);
            if (layersEmptyView != null && layersList != null) {
                // Only switches to the list; when layersAvailable is false neither view's
                // visibility changes here.
                if (layersAvailable) {
                    layersList.setVisibility(View.VISIBLE);
                    layersEmptyView.setVisibility(View.GONE);
                }
                // Scrolls to a selection that was set before the view existed, for example by a
                // viewer tap.
                if (selectedLayerId != null) {
                    scrollToLayer(selectedLayerId);
                }
            }
        }
    }

    /**
     * The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
     */
    @Override
    public void onLayerSelected(LmvLayerEntity layerEntity, View v) {
        if (viewerCallbacks != null) {
            viewerCallbacks.onEntityClick(Long.valueOf(layerEntity.id), null, v);
        }
    }

    /**
     * Ids absent from the map count as visible; the map must already exist, as it is read without
     * a null check.
     */
    @Override
    public boolean isLayerVisible(String layerId) {
        final Boolean visible = layerVisibility.get(layerId);
        return visible == null || visible;
    }

    /**
     * A null selection matches no id; layerId itself must not be null.
     */
    @Override
    public boolean isLayerSelected(String layerId) {
        return layerId.equals(selectedLayerId);
    }

    /**
     * Tapping the selected layer clears the selection, tapping another selects it: tap 5 then 5
     * leaves none, tap 5 then 7 leaves 7. Unlike setSelectedLayer this does not scroll, and it
     * posts no event.
     */
    @Override
    public void onLayerTapped(String layerId) {
        if (layerId.equals(selectedLayerId)) {
            selectedLayerId = null;
        } else {
            selectedLayerId = layerId;
        }

        notifyUriChanged();
    }

    /**
     * Flips the displayed state, so an id missing from the map (shown as visible) becomes hidden
     * and is added. The map changes first, then analytics is tracked, then the show or hide event
     * is posted.
     */
    @Override
    public void onLayerVisibilityToggled(String layerId) {
        final boolean currentlyVisible = isLayerVisible(layerId);

        final boolean newVisibility = !currentlyVisible;
        layerVisibility.put(layerId, newVisibility);

        LayersAnalytics.trackToggleLayers(getActivity(), newVisibility, R.string.analytics_value_source_list);

        if (newVisibility) {
            LmvInteractions.LayerVisibilityEvent.postShowLayer(EventOrigin.LayersList, layerId);
        } else {
            LmvInteractions.LayerVisibilityEvent.postHideLayer(EventOrigin.LayersList, layerId);
        }

        notifyUriChanged();
    }

    /**
     * A null text or a title view not yet found leaves the view as is; otherwise the text replaces
     * the title and the empty state is shown.
     */
    public void setTitleText(String error) {
        if (titleView != null && error != null) {
            titleView.setText(error);
            showEmptyState();
        }
    }

    /**
     * With getSelectionArgs, restricts the query to rows whose fileId equals the sheet URL from
     * the arguments.
     */
    @Override
    protected String getSelection() {
        return "fileId =? ";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{sheetUrl};
    }

    /**
     * Called after changes to visibility or selection: redraws rows so they reread that state, and
     * enables the isolate button only while a layer is selected.
     */
    public void notifyUriChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (isolateButton != null) {
            isolateButton.setEnabled(selectedLayerId != null);
        }
    }

    @Override
    public int getLoaderId() {
        return R.id.loader_layers;
    }

    @Override
    protected int getLabelLayoutResId() {
        return R.layout.fragment_empty_state_simple;
    }

    @Override
    public int getTargetViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    /**
     * True only while attached and when ViewUtils reports portrait or tablet.
     */
    @Override
    public boolean isViewVisible() {
        return isAdded() && ViewUtils.isPortraitOrTablet(getResources());
    }

    /**
     * Posts nothing without a selection; the local map is not changed here but in
     * onLayerVisibilityEvent when an IsolateLayer event arrives.
     */
    static void isolateLayers(final LmvLayerFragment fragment) {
        if (fragment.selectedLayerId != null) {
            LmvInteractions.LayerVisibilityEvent.postIsolateLayer(EventOrigin.LayersList, fragment.selectedLayerId);
        }
    }

    /**
     * Posts the show-all event and also marks each known layer visible locally; setValue changes
     * values in place, which is allowed during iteration.
     */
    static void showAllLayers(final LmvLayerFragment fragment) {
        LmvInteractions.AllLayerVisibilityEvent.postShowAllLayers(EventOrigin.LayersList);
        if (fragment.layerVisibility != null) {
            for (Map.Entry<String, Boolean> entry : fragment.layerVisibility.entrySet()) {
                entry.setValue(true);
            }
        }
        fragment.notifyUriChanged();
    }

    /**
     * Ignored until the map exists; only ShowAllLayers is handled, any other action leaves the
     * state unchanged.
     */
    @Subscribe
    public void onAllLayerVisibilityEvent(LmvInteractions.AllLayerVisibilityEvent e) {
        if (layerVisibility == null) {
            return;
        }

        switch (e.action) {
            case ShowAllLayers:
                for (HashMap.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                    entry.setValue(true);
                }
                notifyUriChanged();
                break;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof EntityClickListener) {
            viewerCallbacks = (EntityClickListener) activity;
        }
    }

    /**
     * Rechecks the empty-state image for the new configuration, only once both view and activity
     * exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null && getActivity() != null) {
            ViewUtils.updateVisibility(getResources(), newConfig,
                    getView().findViewById(R.id.fragment_empty_state_image_view));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the @Subscribe methods receive events for the
        // fragment's whole life, including while its view is gone.
        LmvViewerBus.getInstance().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // check if we have any saved state
        if (savedInstanceState != null) {
            // Restores layersAvailable after recreation, which decides below whether the list is
            // shown or the layers are requested.
            if (savedInstanceState.containsKey(SAVED_INSTANCE_LAYERS_AVAILALBE)) {
                layersAvailable = savedInstanceState.getBoolean(SAVED_INSTANCE_LAYERS_AVAILALBE);
            }
        }

        // setup synced values
        isServiceRunning = !layersAvailable;

        // The arguments must have been set by newInstance; getArguments() is used without a null
        // check.
        sheetUrl = getArguments().getString(ARGS_SHEET_URL);
        errorMessage = getArguments().getString(ARGS_ERROR_MESSAGE);
        layerListView = (ListView) v.findViewById(R.id.viewer_layer_and_object_listView);

        titleView = (TextView) v.findViewById(R.id.fragment_empty_state_title);
        titleView.setText(R.string.viewer_no_layers);
        // The default no-layers title is set first and replaced by the error message when one was
        // passed.
        if (errorMessage != null)
            setTitleText(errorMessage);

        // setup isolate button
        isolateButton = (Button) v.findViewById(R.id.viewer_layer_and_object_isolate);
        // Enabled only when a selection was already set before the view was built.
        isolateButton.setEnabled(this.selectedLayerId != null);
        if (isolateButton != null) {
            isolateButton.setOnClickListener(new IsolateClickListener(this));
        }

        boolean isWebglViewer = getArguments().getBoolean(ARGS_IS_WEBGL_VIEWER, false);
        // With the WebGL viewer the isolate button is hidden; show-all stays wired.
        if (isWebglViewer) {
            isolateButton.setVisibility(View.GONE);
        }

        View showAllButton = v.findViewById(R.id.viewer_layer_and_object_showAll);
        if (showAllButton != null) {
            showAllButton.setOnClickListener(new ShowAllClickListener(this));
        }

        // show the layers if they are available, otherwise request them
        if (layersAvailable) {
            setupViews(v);
        }
        // Layers are requested only when not yet available and no error was passed; with an error,
        // the empty state from setTitleText stays.
        if (!layersAvailable && errorMessage == null) {
            refresh(true);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        LmvViewerBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * A viewer tap with a positive id selects and scrolls to that layer; zero or a negative id
     * clears the selection. This works before the map exists, since only the selection changes.
     */
    @Subscribe
    public void onLayerInteractionFromViewer(LmvViewerBus.LayerInteractionEvent e) {
        switch (e.action) {
            case LayerTapped:
                if (e.layerId > 0) {
                    setSelectedLayer(String.valueOf(e.layerId));
                } else {
                    selectedLayerId = null;
                }

                notifyUriChanged();
                break;
        }
    }

    /**
     * Ignored until the map exists. Hide and show set one entry, adding it if absent; isolate
     * makes the given id the only visible known key and selects it, e.g. isolating 7 over 5, 7, 9
     * leaves only 7 visible.
     */
    @Subscribe
    public void onLayerVisibilityEvent(LmvInteractions.LayerVisibilityEvent e) {
        if (layerVisibility == null) {
            return;
        }

        switch (e.action) {
            case HideLayer:
                layerVisibility.put(String.valueOf(e.layerId), false);
                notifyUriChanged();
                break;

            case IsolateLayer:
                // This local shadows the field; the field itself is set through setSelectedLayer.
                String selectedLayerId = String.valueOf(e.layerId);
                for (HashMap.Entry<String, Boolean> entry : layerVisibility.entrySet()) {
                    entry.setValue(entry.getKey().equals(selectedLayerId));
                }
                setSelectedLayer(selectedLayerId);
                notifyUriChanged();
                break;

            case ShowLayer:
                layerVisibility.put(String.valueOf(e.layerId), true);
                notifyUriChanged();
                break;
        }
    }

    /**
     * Only layersAvailable is saved; the visibility map and selection are not, and start empty in
     * a recreated fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_INSTANCE_LAYERS_AVAILALBE, layersAvailable);
    }
}
