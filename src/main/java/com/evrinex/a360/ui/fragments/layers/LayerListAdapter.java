/*
 * Binds one list row per part or per layer of the sheet shown by the owning LayerListFragment. The
 * adapter holds no data of its own: the count, row text, selection highlight and visibility state
 * are all read from the fragment's objectNodes, layerItems and selectedPosition each time a row is
 * bound. When objectNodes is set the rows are parts; otherwise they are 2D layers. Tapping a row's
 * bulb flips that item's visibility, reports it through the fragment's listener and redraws only
 * that row's buttons.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.LayersAnalytics;
import com.evrinex.sdk.model.entities.SheetEntity;

import java.util.Iterator;
import java.util.Map;

public final class LayerListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Owning fragment, reached again on every bind and click so that rows always reflect its
     * current collections and selection.
     */
    final LayerListFragment fragment;

    public LayerListAdapter(LayerListFragment _parent, Context context) {
        fragment = _parent;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final long getItemId(final int i) {
        return 0;
    }

    @Override
    public final int getCount() {
        // Parts take precedence: when objectNodes is non-null, layerItems is ignored even if it is
        // also filled, and the count is zero while both are still null before the query completes.
        int size = 0;
        if (fragment.objectNodes != null) {
            size = fragment.objectNodes.size();
        } else if (fragment.layerItems != null) {
            size = fragment.layerItems.size();
        }
        return size;
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final View getView(final int position, final View _reuse, final ViewGroup container) {
        View v = _reuse;
        if (v == null) {
            v = inflater.inflate(R.layout.viewer_layer_and_object_cell, container, false);
        }

        TextView content = (TextView) v.findViewById(R.id.layer_object_content);

        // A selected row gets the selected background and white text; every other row resets both,
        // which is needed because convertView rows are reused and may still carry the highlight
        // from another position.
        if (fragment.selectedPosition == position) {
            v.setBackgroundColor(fragment.getResources().getColor(R.color.viewer_drawer_transparent_background_selected));
            content.setTextColor(fragment.getResources().getColor(R.color.white));
        } else {
            v.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
            content.setTextColor(fragment.getResources().getColor(R.color.viewer_drawer_item_text));
        }

        final SheetEntity.LayerObjectDisplayItem loDisplayItem;
        if (fragment.objectNodes != null) {
            // Parts are addressed by position in the map's iteration order, so this relies on
            // objectNodes being iterated in the same order on every call.
            final Map.Entry<String, SheetEntity.ObjectNode> entry = fragment.getObjectEntry(position);
            loDisplayItem = new SheetEntity.LayerObjectDisplayItem();

            String name = entry.getValue().properties.get("name");
            final String key = entry.getKey();
            // A part without a "name" property falls back to its map key as the label.
            if (name != null) {
                loDisplayItem.itemName = name;
            } else {
                loDisplayItem.itemName = entry.getKey();
            }
            loDisplayItem.itemVisibility = entry.getValue().isVisible;

            ImageView menu = (ImageView) v.findViewById(R.id.layer_menu);
            // Set on each bind so a reused row never keeps the key of the entry it showed before.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    fragment.listener.showCount(key, R.string.analytics_value_source_button);
                }
            });
        } else {
            // Walks the list up to position; with getCount taken from the same list, the position
            // is expected to be in range here.
            SheetEntity.LayerItem layer = null;
            int idx = 0;
            final Iterator<SheetEntity.LayerItem> il = fragment.layerItems.iterator();
            while (il.hasNext()) {
                SheetEntity.LayerItem li = il.next();
                if (idx == position) {
                    layer = li;
                    break;
                }
                ++idx;
            }
            loDisplayItem = new SheetEntity.LayerObjectDisplayItem();
            loDisplayItem.itemName = layer.displayItem;
            loDisplayItem.itemVisibility = layer.isVisible;
        }

        // Icons are chosen only after the visibility is known, since updateRowButtons picks the
        // bulb from both selection and visibility.
        fragment.updateRowButtons(v, position, loDisplayItem.itemVisibility);
        ImageView vBulb = (ImageView) v.findViewById(R.id.layer_object_visibility);
        vBulb.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The entry is looked up again at click time rather than captured, so the toggle
                // acts on the node as it is in the fragment's map when the bulb is tapped.
                if (fragment.objectNodes != null) {
                    final Map.Entry<String, SheetEntity.ObjectNode> entry = fragment.getObjectEntry(position);
                    if (entry != null) {
                        entry.getValue().isVisible = !entry.getValue().isVisible;
                        fragment.listener.setFlag(entry.getKey(), entry.getValue().isVisible);
                        // Only this row's buttons are redrawn; the label and background stay as
                        // they are, avoiding a full list rebuild.
                        fragment.refreshRowView(position, entry.getValue().isVisible);
                    }
                } else if (fragment.layerItems != null) {
                    SheetEntity.LayerItem layer = null;
                    int idx = 0;
                    final Iterator<SheetEntity.LayerItem> il = fragment.layerItems.iterator();
                    while (il.hasNext()) {
                        SheetEntity.LayerItem li = il.next();
                        if (idx == position) {
                            layer = li;
                            break;
                        }
                        ++idx;
                    }

                    if (layer != null) {
                        layer.isVisible = !layer.isVisible;
                        // Layers are reported by numeric layerID, while parts above are reported
                        // by their string key.
                        fragment.listener.setStatus(layer.layerID, layer.isVisible);
                        fragment.refreshRowView(position, layer.isVisible);
                        LayersAnalytics.trackToggleLayers(fragment.getActivity(), layer.isVisible, R.string.analytics_value_source_list);
                    }
                }
            }
        });
        content.setText(loDisplayItem.itemName);

        return v;
    }
}
