/*
 * Holds the summary text and the LinearLayout that MultiFileActivityRenderer clears and refills
 * with thumbnail tiles on each bind.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class MultiFileActivityHolder extends ActivityHolder {

    // Message
    @ViewId(R.id.item_list_activities_multi_files_text)
    public TextView summaryText;

    @ViewId(R.id.item_list_activities_multi_files_images_container)
    public LinearLayout imagesContainer;
}
