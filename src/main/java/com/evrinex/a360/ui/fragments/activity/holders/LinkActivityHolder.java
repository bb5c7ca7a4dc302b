/*
 * Adds the views of a link activity item: a note above the link, and a RelativeLayout container
 * that holds the link's title, URL, description and thumbnail image.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class LinkActivityHolder extends ActivityHolder {
    // Link note
    @ViewId(R.id.item_list_activities_link_note)
    public TextView noteText;

    // Link itself
    @ViewId(R.id.item_list_activities_link_container)
    public RelativeLayout linkContainer;

    @ViewId(R.id.item_list_activities_link_title)
    public TextView titleText;

    @ViewId(R.id.item_list_activities_link_url)
    public TextView urlText;

    @ViewId(R.id.item_list_activities_link_description)
    public TextView descriptionText;

    @ViewId(R.id.item_list_activities_link_thumbnail)
    public ImageView thumbnailImage;
}
