/*
 * Holds the avatar, title and wrapper views of one hub row, each tied by @ViewId to an id in the
 * hub item layout. HubEntityBinder sets the image, the styled title text and the click handler on
 * them.
 */
package com.evrinex.a360.ui.fragments.hubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

public class HubItemViewHolder extends ViewHolderInjector {
    @ViewId(value = R.id.component_navigation_menu_hub_item_avatar)
    public ImageView avatar;
    @ViewId(value = R.id.component_navigation_menu_hub_item_title)
    public TextView title;
    @ViewId(value = R.id.component_navigation_menu_hub_item_wrapper)
    public View wrapper;
}
