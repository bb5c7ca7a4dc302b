/*
 * Flattens properties grouped by category into one list for a RecyclerView. Properties of the
 * default category come first, with no header. Each other non-empty category follows as a header
 * row and then its properties, in the maps' insertion order.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.viewersection.SectionHeaderViewHolder;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class PartPropertiesAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final String CLASS_NAME = PartPropertiesAdapter.class.getCanonicalName();
    private final ArrayList<Entry<String, String>> items;

    public PartPropertiesAdapter(final LinkedHashMap<String, LinkedHashMap<String, String>> sections) {
        items = new ArrayList<>();

        // Example: {DEFAULT_CATEGORY: {Name: Bolt}, Size: {Length: 10}, Empty: {}} becomes
        // [Name=Bolt, header Size, Length=10], so getItemCount is 3.
        final LinkedHashMap<String, String> defaultItems = sections.get("DEFAULT_CATEGORY");
        if (defaultItems != null && defaultItems.size() > 0) {
            for (Entry<String, String> entry : defaultItems.entrySet()) {
                items.add(entry);
            }
        }

        for (Entry<String, LinkedHashMap<String, String>> entry : sections.entrySet()) {
            if ("DEFAULT_CATEGORY".equals(entry.getKey())) {
                continue;
            }
            if (entry.getValue().size() == 0) {
                continue;
            }

            // Category header row, followed by the category's properties
            items.add(new SimpleEntry<>(entry.getKey(), "CATEGORY_VALUE"));

            for (Entry<String, String> property : entry.getValue().entrySet()) {
                items.add(property);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are typed by value alone: 1 for the header marker, 2 otherwise. A property whose
        // value equals the marker therefore also renders as a header.
        return "CATEGORY_VALUE".equals(items.get(position).getValue()) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof SectionHeaderViewHolder) {

            SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
            final String key = items.get(position).getKey();
            // Header rows carry the category name as their key, and it goes into the header view's
            // versionText.
            headerHolder.versionText.setText(key);

        } else if (holder instanceof PropertyViewHolder) {

            PropertyViewHolder propertyHolder = (PropertyViewHolder) holder;
            Entry<String, String> entry = items.get(position);
            propertyHolder.titleView.setText(entry.getKey());
            // String.valueOf turns a null property value into the text null instead of throwing.
            propertyHolder.valueView.setText(String.valueOf(entry.getValue()));

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.component_viewer_list_section_header, parent, false);
                return new SectionHeaderViewHolder(headerView);

            case 2:
                View propertyView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.component_part_property_cell, parent, false);
                return new PropertyViewHolder(this, propertyView);

            default:
                // getItemViewType only ever produces types 1 and 2, so this adapter never reaches
                // this branch.
                return null;
        }
    }
}
