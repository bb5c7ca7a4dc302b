/*
 * Caches the icon, name and subtext views of one inflated connect row, so each bind reuses them
 * instead of searching the layout again.
 */
package com.evrinex.a360.ui.fragments.connect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;

public final class ConnectViewHolder extends RecyclerView.ViewHolder {

    /**
     * Hides the superclass field of the same name but is assigned the same view.
     */
    public View itemView;
    public ImageView icon;
    public TextView nameView;
    public TextView subtextView;

    public ConnectViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.icon = (ImageView) itemView.findViewById(R.id.connect_item_image);
        this.nameView = (TextView) itemView.findViewById(R.id.connect_item_name);
        this.subtextView = (TextView) itemView.findViewById(R.id.connect_item_subtext);
    }
}
