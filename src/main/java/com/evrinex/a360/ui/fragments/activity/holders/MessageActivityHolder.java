/*
 * Adds a message item's subject and body text views and a read-more view.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class MessageActivityHolder extends ActivityHolder {

    @ViewId(R.id.item_list_activities_message_subject)
    public TextView subjectText;

    @ViewId(R.id.item_list_activities_message_body)
    public TextView bodyText;

    // Read more
    @ViewId(R.id.item_list_activities_message_readmore)
    public View readMoreView;
}
