/*
 * Adds the one text view that UpdateActivityRenderer fills with the update's subject.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class UpdateActivityHolder extends ActivityHolder {

    @ViewId(R.id.item_list_activities_update_text)
    public TextView updateText;
}
