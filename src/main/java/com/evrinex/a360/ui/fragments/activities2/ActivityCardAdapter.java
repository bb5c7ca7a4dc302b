package com.evrinex.a360.ui.fragments.activities2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.util.PageSourceBase;
import com.evrinex.helpers.view.adapter.MultiTypeCursorAdapter;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;

import java.util.Map;

/**
 * Each card is a shared frame plus a body and footers chosen by the view type read from the
 * filterColumnName column.
 */
public final class ActivityCardAdapter extends MultiTypeCursorAdapter{

    public ActivityCardAdapter(final Context context, final String filterColumnName, final Map<Integer, ItemBinder> viewTypes) {
        // The page source returns the caller's map of view type to binder.
        super(context, new PageSourceBase() {

            @Override
            public final Map<Integer, ItemBinder> loadPages() {
                return viewTypes;
            }
        }, filterColumnName);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Passing parent without attaching gives the card the parent's layout params; the list
        // attaches it later.
        View view = inflater.inflate(R.layout.activities_combined_single_post_card, parent, false);

        View searchRoot = view.findViewById(R.id.combine_single_post_card);
        LinearLayout body = (LinearLayout) searchRoot.findViewById(R.id.activities_post_main_layout);

        ItemBinder binder = getItemBinder(cursor);
        // Body layout chosen by the activity type
        int layoutId = -1;
        // The view type is compared as text, so "0" to "6" match types 0 to 6.
        switch (String.valueOf(getViewType(cursor))) {
            case "0":
                layoutId= R.layout.activities_post_body_0_message;
                break;
            case "1":
                layoutId= R.layout.activities_post_body_1_link;
                break;
            case "2":
                layoutId= R.layout.activities_post_body_2_file;
                break;
            case "3":
                layoutId= R.layout.activities_post_body_3_event;
                break;
            case "4":
                layoutId= R.layout.activities_post_body_4_update;
                break;
            case "5":
                layoutId= R.layout.activities_post_body_5_wiki;
                break;
            case "6":
                layoutId= R.layout.activities_post_body_6_multi_file;
                break;
        }

        View bodyViews = inflater.inflate(layoutId, null, false);
        body.addView(bodyViews);

        // Update posts get no comment footers
        if(!(String.valueOf(getViewType(cursor)).equals("4"))) {
            View footerComments = inflater.inflate(R.layout.activities_post_footer_previous_comments, null, false);
            body.addView(footerComments);
            View footerCommentsList = inflater.inflate(R.layout.activities_post_footer_comments_list, null, false);
            body.addView(footerCommentsList);
            View footerActionBtns = inflater.inflate(R.layout.activities_post_footer_action_buttons, null, false);
            body.addView(footerActionBtns);
            // Only cards that get comment footers have this container painted white.
            View container  = body.findViewById(R.id.item_list_activities_base_container);
            container.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The holder is built after the body and footers are added, so their subviews can be
        // found.
        view.setTag(com.evrinex.helpers.ViewIds.TAG_VIEW_HOLDER, ViewHolderInjector.createHolder(binder.getHolderClass(), view));

        return view;
    }

}
