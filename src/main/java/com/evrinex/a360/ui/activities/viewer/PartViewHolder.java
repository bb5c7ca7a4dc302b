/*
 * Holds the views of one part row and connects four click targets to a ViewerUiCallback: the inner
 * container for item taps, the expand arrow, the menu button and the visibility bulb. Each
 * listener reads the holder's position field at click time, not when the listener is created. The
 * adapter's onBindViewHolder updates that field on every bind, so a recycled holder reports its
 * current row.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;

public final class PartViewHolder extends RecyclerView.ViewHolder {
   public TextView titleView;
   public ImageView expandButton;
   public ImageView menuButton;
   public ImageView visibilityButton;
   public ViewGroup innerContainer;
   public ViewGroup containerView;
   public ViewerUiCallback listener;
   /**
    * Written by the adapter on each bind and read by all four click listeners when a click
    * happens.
    */
   public int position;
   final PartTreeAdapter owner;

   public PartViewHolder(PartTreeAdapter owner, View view, ViewerUiCallback callback) {
      super(view);
      this.owner = owner;
      this.listener = callback;
      this.containerView = (ViewGroup)view.findViewById(R.id.component_expandable_view_container);
      this.titleView = (TextView)view.findViewById(R.id.expandable_item_text);
      this.innerContainer = (ViewGroup)view.findViewById(R.id.expandable_item_inner_container);
      // The tap target is the inner container, the same view that receives the indentation
      // padding.
      this.innerContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            listener.onItemClicked(position);
         }
      });
      this.expandButton = (ImageView)view.findViewById(R.id.expandable_item_button);
      this.expandButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            listener.onExpandToggled(position);
         }
      });
      this.menuButton = (ImageView)view.findViewById(R.id.item_menu_button);
      // Looked up once here; the menu callback receives this stub view as its anchor rather than
      // the tapped button.
      final StubViewForActionMenu menuStub = (StubViewForActionMenu)view.findViewById(R.id.stub_viewer_for_menu);
      this.menuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            listener.onMenuClicked(position, menuStub);
         }
      });
      this.visibilityButton = (ImageView)view.findViewById(R.id.item_hide_show_button);
      this.visibilityButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            listener.onVisibilityToggled(position);
         }
      });
   }
}
