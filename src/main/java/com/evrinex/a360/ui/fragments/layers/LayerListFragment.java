/*
 * Shows the parts or 2D layers of one sheet as a list, so the user can select an item, toggle its
 * visibility, show all or isolate the selected one. onCreateView attaches a LayerListAdapter,
 * copies visibility and selection from the viewer state, restores the sheet and selection from a
 * saved bundle, and then calls loadLayers. loadLayers starts an async content query whose result
 * LayerQueryHandler writes into objectNodes or layerItems. The adapter and the click handlers
 * share objectNodes, layerItems and selectedPosition, and after each change refreshViews re-binds
 * the list and updates the isolate button. The viewer is held only weakly, so every use first
 * checks that it is still there.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.callbacks.ViewerCallbacks;
import com.evrinex.a360.ui.activities.viewer.state.StringViewerState;
import com.evrinex.a360.utils.LayersAnalytics;
import com.evrinex.helpers.view.util.ViewUtils;
import com.evrinex.sdk.model.entities.SheetEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class LayerListFragment extends Fragment {

    /**
     * Receives every visibility and selection change made in this list; the click handlers call it
     * without a null check except in show-all.
     */
    public ViewerCallbacks listener = null;
    /**
     * 2D layers, filled by LayerQueryHandler; only consulted when objectNodes is null.
     */
    ArrayList<SheetEntity.LayerItem> layerItems;
    public SheetEntity sheetEntity;
    /**
     * Parts keyed by id, filled by LayerQueryHandler from the sheet's nodes JSON; row positions
     * index into its iteration order.
     */
    public Map<String, SheetEntity.ObjectNode> objectNodes;
    WeakReference<StringViewerState> viewerRef;
    private boolean is2D;
    /**
     * Row position of the selected item, or -1 when nothing is selected; it is saved across
     * recreation and enables the isolate button when it is 0 or more.
     */
    public int selectedPosition = -1;

    public static LayerListFragment newInstance(final StringViewerState viewer) {
        final LayerListFragment mFragment = new LayerListFragment();
        // A weak reference lets the viewer state be collected independently of this fragment;
        // getViewer then returns null.
        mFragment.viewerRef = new WeakReference<StringViewerState>(viewer);
        return mFragment;
    }

    /**
     * The info menu is shown only for 2D sheets, and the selected row uses the _ff icon variants
     * while all other rows use the _4c variants, matching the highlight set by the adapter.
     */
    final void updateRowButtons(View row, final int position, final boolean visible) {
        final ImageView visibilityButton = (ImageView) row.findViewById(R.id.layer_object_visibility);
        ImageView menu = (ImageView) row.findViewById(R.id.layer_menu);
        if (is2D) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
        if (position == selectedPosition) {
            if (visible) {
                visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_show_ff);
            } else {
                visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_hide_ff);
            }
            menu.setImageResource(R.drawable.ic_viewer_info_ff);
        } else {
            if (visible) {
                visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_show_4c);
            } else {
                visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_hide_4c);
            }
            menu.setImageResource(R.drawable.ic_viewer_info_4c);
        }
    }

    final StringViewerState getViewer() {
        if (viewerRef != null) {
            return viewerRef.get();
        } else {
            return null;
        }
    }

    /**
     * Counts entries in iteration order until the key matches and returns that count minus one,
     * which is the row position; for example, a key that is the third entry gives 2. It returns -1
     * for a null map, a null or empty key, or no match.
     */
    public final int findNodeIndex(String _find) {
        int idx = -1;
        if (objectNodes == null || _find == null || _find.isEmpty()) {
            return idx;
        }

        boolean found = false;
        for (Map.Entry<String, SheetEntity.ObjectNode> entry : objectNodes.entrySet()) {
            ++idx;
            if (entry.getKey().equals(_find)) {
                found = true;
                break;
            }
        }

        if (!found || idx >= objectNodes.size()) {
            idx = -1;
        }
        return idx;
    }

    // Returns the entry at the given position in the map's iteration order.
    public final Map.Entry<String, SheetEntity.ObjectNode> getObjectEntry(int _position) {
        if (objectNodes != null && _position < objectNodes.entrySet().size()) {
            int idx = 0;
            Iterator<Map.Entry<String, SheetEntity.ObjectNode>> i = objectNodes.entrySet().iterator();
            while (i.hasNext()) {
                if (idx == _position) {
                    break;
                }
                ++idx;
                i.next();
            }

            return i.next();
        }
        return null;
    }

    /**
     * Copies the viewer's current state into the list: the selection, then a baseline visibility,
     * then per-item overrides from the viewer's maps, so those overrides always win; it ends by
     * refreshing the views.
     */
    public final void syncVisibilityFromViewer() {
        if (viewerRef == null || viewerRef.get() == null) {
            return;
        }

        if (objectNodes != null) {
            // Only the first selected part id is used, and it becomes the selection only when its
            // index is greater than 0.
            if (getViewer().isPartSelected()) {
                int idx = findNodeIndex(getViewer().getSelectedPartIds()[0]);
                if (idx > 0) {
                    selectedPosition = idx;
                }
            }

            if (getViewer().hasHiddenParts()) {
                // With hidden parts, every node is first marked hidden and then only the node
                // whose key equals the first value of getHiddenParts is marked visible.
                String nodeId = String.valueOf(getViewer().getHiddenParts()[0]);
                for (Iterator<Map.Entry<String, SheetEntity.ObjectNode>> it = objectNodes.entrySet().iterator(); it.hasNext(); ) {
                    it.next().getValue().isVisible = false;
                }
                SheetEntity.ObjectNode n = objectNodes.get(nodeId);
                if (n != null) {
                    n.isVisible = true;
                }
            } else {
                for (Iterator<Map.Entry<String, SheetEntity.ObjectNode>> it = objectNodes.entrySet().iterator(); it.hasNext(); ) {
                    it.next().getValue().isVisible = true;
                }
            }

            // Per-part entries are applied last, and keys with no matching node are ignored.
            for (Iterator<Map.Entry<String, Boolean>> it = getViewer().partState.partVisibility.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Boolean> me = it.next();
                SheetEntity.ObjectNode n = objectNodes.get(me.getKey());
                if (n != null) {
                    n.isVisible = me.getValue();
                }
            }
        }

        if (layerItems != null) {
            if (getViewer().isActiveLayerValid()) {
                String nodeId = getViewer().getActiveLayer();
                int idx = -1;
                for (int i = 0; i < layerItems.size(); ++i) {
                    // Layers are matched to the viewer by their display title, not by layerID.
                    if (layerItems.get(i).displayItem.equals(nodeId)) {
                        idx = i;
                        break;
                    }
                }
                if (idx > 0) {
                    selectedPosition = idx;
                }
            }

            if (getViewer().isIsolatedLayerValid()) {
                String visibleLayer = getViewer().getIsolatedLayer();
                final Iterator<SheetEntity.LayerItem> il = layerItems.iterator();
                while (il.hasNext()) {
                    SheetEntity.LayerItem li = il.next();
                    // An isolated layer leaves only the layer with that title visible.
                    li.isVisible = li.displayItem.equals(visibleLayer);
                }
            }

            for (Iterator<Map.Entry<String, Boolean>> it = getViewer().getLayerStates().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Boolean> me = it.next();
                final Iterator<SheetEntity.LayerItem> il = layerItems.iterator();
                while (il.hasNext()) {
                    SheetEntity.LayerItem li = il.next();
                    // Each stored state applies only to the first layer with that title.
                    if (li.displayItem.equals(me.getKey())) {
                        li.isVisible = me.getValue();
                        break;
                    }
                }
            }
        }
        refreshViews();
    }

    /**
     * Only the visible row is updated: the child index is the position minus the first visible
     * position, so position 12 with position 10 at the top is child 2, and a row scrolled off
     * screen gives null and is skipped.
     */
    public final void refreshRowView(int position, boolean visible) {
        ListView list = (ListView) getActivity().findViewById(R.id.viewer_layer_and_object_listView);
        View rowView = list.getChildAt(position - list.getFirstVisiblePosition());
        if (rowView != null) {
            updateRowButtons(rowView, position, visible);
        }
    }

    final void updateEmptyState(View _root) {
        if (_root == null) {
            return;
        }
        final ListView layersView = (ListView) _root.findViewById(R.id.viewer_layer_and_object_listView);
        final TextView emptyStateView = (TextView) _root.findViewById(R.id.fragment_empty_state_title);
        final View actionsView = _root.findViewById(R.id.layers_actions_buttons);
        final ImageView emptyImage = (ImageView) _root.findViewById(R.id.fragment_empty_state_image_view);
        // The list is shown when either collection has at least one item; otherwise the empty
        // message is chosen by is3DFirefly and the action buttons and list are hidden.
        if ((layerItems != null && !layerItems.isEmpty()) || (objectNodes != null && !objectNodes.isEmpty())) {
            emptyStateView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            layersView.setVisibility(View.VISIBLE);
            _root.findViewById(R.id.fragment_empty_state_main_container).setVisibility(View.GONE);
        } else {
            if (sheetEntity != null && sheetEntity.is3DFirefly()) {
                emptyStateView.setText(R.string.parts_list_no_parts_message);
            } else {
                emptyStateView.setText(R.string.viewer_no_layers);
            }
            actionsView.setVisibility(View.GONE);
            layersView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    public final void loadLayers(View _root, ContentResolver cr) {
        // is2D is set before the early return so that the menu visibility in updateRowButtons
        // matches the sheet even when no query runs.
        is2D = sheetEntity != null && sheetEntity.is2D();
        // A query runs only once per instance: with no sheet, or with either collection already
        // filled, just the empty state is updated.
        if (sheetEntity == null || objectNodes != null || layerItems != null) {
            updateEmptyState(_root);
            return;
        }
        String fileId = sheetEntity.fileId;
        String sheetEntityId = sheetEntity.id;

        AsyncQueryHandler queryHandler = new LayerQueryHandler(cr, this, _root);
        // These column names feed BaseEntity.createFromCursor in LayerQueryHandler, which builds
        // the SheetEntity from them.
        final String[] PROJECTION = new String[]{"_id",
                "sheet_format",
                "sheet_type",
                "local_uri",
                "guid",
                "info_2d_as_json",
                "info_3d_as_json",
                "nodes_local_uri",
                "extensions",
                "download_animation_file_data",
                "use_as_default"};
        if (objectNodes == null) {
            final String SELECTION = "file_id =?  AND _id =? ";
            // Token 1 is the only token that LayerQueryHandler handles; the row is selected by
            // both the file id and the sheet id.
            queryHandler.startQuery(1, null, SheetEntity.CONTENT_URI, PROJECTION, SELECTION, new String[]{fileId, sheetEntityId}, null);
        }
    }

    public final void updateIsolateButton() {
        if (getActivity() == null) {
            return;
        }

        View isolateButton = getActivity().findViewById(R.id.viewer_layer_and_object_isolate);
        if (isolateButton != null) {
            // Isolate is only possible with a selection, so the button follows selectedPosition.
            isolateButton.setEnabled(selectedPosition >= 0);
        }
    }

    public final void scrollToSelected() {
        if (getActivity() == null) {
            return;
        }

        ListView list = (ListView) getActivity().findViewById(R.id.viewer_layer_and_object_listView);
        ((LayerListAdapter) list.getAdapter()).notifyDataSetChanged();
        if (selectedPosition != -1) {
            int idx = selectedPosition;
            ListView lv = (ListView) getActivity().findViewById(R.id.viewer_layer_and_object_listView);
            // Half the number of rows on screen, rounded down; for example, rows 10 to 19 visible
            // gives 10 rows and a half of 5.
            final int halfNumberOfVisibleItemsRounded = lv != null ? (int) Math.floor((lv.getLastVisiblePosition() - lv.getFirstVisiblePosition() + 1) / 2f) : 0;
            // Scrolling to the selection minus that half puts the selected row near the middle, so
            // selection 30 scrolls to 25, and the value never goes below 0.
            idx = Math.max(0, idx - halfNumberOfVisibleItemsRounded);
            lv = (ListView) getActivity().findViewById(R.id.viewer_layer_and_object_listView);
            // The list only scrolls when the selected row is not already on screen, so a visible
            // selection never causes a jump.
            boolean hasBecomeVisible = lv != null && lv.getFirstVisiblePosition() <= selectedPosition && lv.getLastVisiblePosition() >= selectedPosition;
            if (!hasBecomeVisible) {
                list.setSelection(idx);
            }
        }
    }

    public final void refreshViews() {
        if (getActivity() == null) {
            return;
        }

        // The list lives in the activity's view hierarchy and may not be found yet, in which case
        // scrolling is skipped but the isolate button is still updated.
        if ((ListView) getActivity().findViewById(R.id.viewer_layer_and_object_listView) != null) {
            scrollToSelected();
        }
        updateIsolateButton();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            final View emptyImage = getView().findViewById(R.id.fragment_empty_state_image_view);
            if (emptyImage != null) {
                // The empty-state image is shown only in portrait or on tablets, and the show
                // animation runs only on a first creation, not when restoring from saved state.
                if (ViewUtils.isPortraitOrTablet(getResources())) {
                    emptyImage.setVisibility(View.VISIBLE);
                    if (savedInstanceState == null) {
                        ViewUtils.show(getActivity(), emptyImage);
                    }
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            }
        }

        scrollToSelected();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = getView();
        if (view == null || getActivity() == null) {
            return;
        }
        // After a rotation ViewUtils.updateVisibility decides again whether the empty-state image
        // is shown for the new configuration.
        ViewUtils.updateVisibility(getResources(), newConfig, view.findViewById(R.id.fragment_empty_state_image_view));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_viewer_layer_and_object, container, false);
        final ListView list = (ListView) view.findViewById(R.id.viewer_layer_and_object_listView);
        list.setVisibility(View.VISIBLE);
        // The adapter must be set before syncVisibilityFromViewer, because refreshViews casts the
        // list's adapter to LayerListAdapter.
        list.setAdapter(new LayerListAdapter(this, getActivity()));
        syncVisibilityFromViewer();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                // Tapping the selected row again clears the selection and calls listener.onStart;
                // any other row becomes the selection, and for parts its key goes to
                // listener.showMessage.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                    listener.onStart();
                    view.setSelected(false);
                } else {
                    selectedPosition = position;
                    if (objectNodes != null) {
                        final Map.Entry<String, SheetEntity.ObjectNode> entry = getObjectEntry(position);
                        String partGuid = entry.getKey();
                        listener.showMessage(partGuid);
                    }
                    view.setSelected(true);
                }
                refreshViews();
            }

        });


        final View showAllButton = view.findViewById(R.id.viewer_layer_and_object_showAll);
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                LayersAnalytics.trackShowAllLayers(getActivity(), R.string.analytics_value_source_list);
                // For parts, each node is reported to the listener one by one with setFlag; for
                // layers, listener.onRefresh is called once after all are marked visible.
                if (objectNodes != null) {
                    for (Iterator<Map.Entry<String, SheetEntity.ObjectNode>> i = objectNodes.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, SheetEntity.ObjectNode> entry = i.next();
                        entry.getValue().isVisible = true;
                        if (listener != null) {
                            listener.setFlag(entry.getKey(), true);
                        }
                    }
                    updateIsolateButton();
                } else if (layerItems != null) {
                    final Iterator<SheetEntity.LayerItem> il = layerItems.iterator();
                    while (il.hasNext()) {
                        final SheetEntity.LayerItem li = il.next();
                        li.isVisible = true;
                    }
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }

                if (viewerRef != null && viewerRef.get() != null) {
                    // The viewer's own part state is reset as well, so a later
                    // syncVisibilityFromViewer does not bring the hidden state back.
                    getViewer().resetParts();
                }

                refreshViews();
            }

        });

        final View isolateButton = view.findViewById(R.id.viewer_layer_and_object_isolate);
        isolateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (selectedPosition >= 0) {
                    if (objectNodes != null) {
                        LayersAnalytics.trackIsolateLayers(getActivity(), R.string.analytics_value_source_list);
                        int idx = 0;
                        // Each pass calls next exactly once in either branch, which keeps idx
                        // equal to the entry's position; only the selected entry stays visible,
                        // and its key goes to listener.showTitle.
                        for (Iterator<Map.Entry<String, SheetEntity.ObjectNode>> i = objectNodes.entrySet().iterator(); i.hasNext(); ++idx) {
                            if (idx == selectedPosition) {
                                final Map.Entry<String, SheetEntity.ObjectNode> entry = i.next();
                                entry.getValue().isVisible = true;
                                listener.showTitle(entry.getKey());
                            } else {
                                i.next().getValue().isVisible = false;
                            }
                        }
                    } else if (layerItems != null) {
                        LayersAnalytics.trackIsolateLayers(getActivity(), R.string.analytics_value_source_list);
                        int idx = 0;
                        for (Iterator<SheetEntity.LayerItem> i = layerItems.iterator(); i.hasNext(); ++idx) {
                            SheetEntity.LayerItem layer = i.next();
                            // Every layer is reported and its row redrawn, since all of them may
                            // change, not just the selected one.
                            layer.isVisible = idx == selectedPosition;
                            listener.setStatus(layer.layerID, layer.isVisible);
                            refreshRowView(idx, layer.isVisible);
                        }
                    }
                    refreshViews();
                }
            }

        });

        // State is restored before loadLayers so that the query can use the restored sheetEntity;
        // the collections themselves are not put in the bundle and come from the query.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVED_INSTANCE_STATE_SHEET_ENTITY")) {
                sheetEntity = (SheetEntity) savedInstanceState.getSerializable("SAVED_INSTANCE_STATE_SHEET_ENTITY");
            }
            if (savedInstanceState.containsKey("SAVED_INSTANCE_STATE_CURRENT_SELECTED_ITEM_POSITION")) {
                selectedPosition = savedInstanceState.getInt("SAVED_INSTANCE_STATE_CURRENT_SELECTED_ITEM_POSITION");
            }
        }

        loadLayers(view, getActivity().getContentResolver());

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateIsolateButton();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_INSTANCE_STATE_SHEET_ENTITY", sheetEntity);
        // These keys must match those read in onCreateView.
        outState.putInt("SAVED_INSTANCE_STATE_CURRENT_SELECTED_ITEM_POSITION", selectedPosition);
    }

}
