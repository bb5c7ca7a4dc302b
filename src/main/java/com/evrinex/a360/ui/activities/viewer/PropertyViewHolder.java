/*
 * Holds the title and value text views of one property row, looking both up by id once in the
 * constructor. It also keeps a reference to the owning PartPropertiesAdapter.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;

final class PropertyViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView valueView;
    final PartPropertiesAdapter adapter;

    public PropertyViewHolder(PartPropertiesAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        this.titleView = (TextView) v.findViewById(R.id.property_item_title);
        this.valueView = (TextView) v.findViewById(R.id.property_item_value);
    }

}
