/*
 * Adapter for the navigation drawer's menu list: it builds one row per NavigationMenuItem and
 * highlights at most one selected position with the selected text colour and icon. Each row stores
 * its item under a keyed tag, and getView refreshes that tag on every bind. A click handler on the
 * row uses the tag to find the row's position with indexOf. A click while the drawer is open
 * selects that position and closes the drawer. It then hands the click to itemClickListener after
 * a delay equal to the sliding-menu duration resource.
 */
package com.evrinex.a360.ui.components.drawer.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.drawer.NavigationMenuView;

import java.util.ArrayList;
import java.util.List;

public final class DrawerMenuAdapter extends BaseAdapter {
    /**
     * -1 means no row is selected, and getView gives every row the unselected look in that case.
     */
    public int selectedPosition = -1;
    /**
     * Optional; when it is null, a click still selects the row and closes the drawer but nothing
     * else is notified.
     */
    public View.OnClickListener itemClickListener;
    Context context;
    NavigationMenuView drawer;
    private List<NavigationMenuItem> items;

    public DrawerMenuAdapter(Context context, NavigationMenuView drawer, ArrayList<NavigationMenuItem> items) {
        this.context = context;
        this.drawer = drawer;
        // Only the reference is kept, so later changes to the caller's list appear after
        // notifyDataSetChanged.
        this.items = items;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row, so the old highlight is cleared and the new one is applied in one
        // pass.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the item's own id field, which getView also compares with the placeholder id.
        return this.items.get(position).id;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View menuItemLayout = convertView;
        MenuItemViewHolder vh;
        
        // A recycled view without a holder tag is treated as unusable and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) 
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuItemLayout = inflater.inflate(R.layout.component_navigation_menu_actions_item, null);

            if (menuItemLayout != null) {
                final View clickedView = menuItemLayout;
                menuItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Clicks are ignored unless the drawer reports that it is open, so taps
                        // while it is closing do nothing.
                        if (drawer.isMenuOpen()) {
                            // The item tag is rewritten on each bind, so a recycled row reports
                            // the item it shows now; indexOf gives -1 for an item not in the list
                            // and the first match for duplicates.
                            int clickedPosition = items.indexOf(v.getTag(R.id.component_navigation_menu_item_key));
                            setSelectedPosition(clickedPosition);
                            drawer.closeMenu();

                            if (itemClickListener != null) {
                                setSelectedPosition(clickedPosition);

                                // Deliver the click once the menu has finished sliding closed
                                clickedView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemClickListener.onClick(v);
                                    }
                                }, context.getResources().getInteger(R.integer.sliding_menu_duration_time));
                            }
                        }
                    }
                });
            }

            vh = new MenuItemViewHolder();
            vh.thumbnail = (ImageView) menuItemLayout.findViewById(R.id.component_navigation_menu_actions_item_thumbnail);
            vh.title =    (TextView) menuItemLayout.findViewById(R.id.component_navigation_menu_actions_item_settings_title);
            vh.itemView = menuItemLayout;
            menuItemLayout.setTag(vh);
            menuItemLayout.setTag(R.id.component_navigation_menu_item_key, getItem(position));
        }

        NavigationMenuItem item = (NavigationMenuItem)getItem(position);
        // Set again on every bind because a recycled row may now be showing a different item than
        // when it was inflated.
        menuItemLayout.setTag(R.id.component_navigation_menu_item_key, item);
        vh = (MenuItemViewHolder)menuItemLayout.getTag();
        
        // Placeholder rows get no title and are made transparent; every other row gets its icon
        // and title from the item's resources.
        if (item.id != R.id.component_navigation_menu_action_item_placeholder) {
            vh.thumbnail.setImageResource(item.iconRes);
            vh.title.setText(item.titleRes);
        } else {
            vh.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // Example: with selectedPosition 2, row 2 gets the selected colour and selectedIconRes,
        // and rows 0, 1 and 3 get the unselected colour and iconRes.
        if (this.selectedPosition == -1 || position != this.selectedPosition) {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.navigation_menu_item_text_not_selected));
            vh.thumbnail.setImageResource(item.iconRes);
        } else {
            vh.title.setTextColor(this.context.getResources().getColor(R.color.navigation_menu_item_text_selected));
            vh.thumbnail.setImageResource(item.selectedIconRes);
        }
        
        return menuItemLayout;
    }
}
