/*
 * Holds a RecyclerView section header row, looking up its version text view once at construction
 * so binding code can set it directly.
 */
package com.evrinex.a360.ui.fragments.viewersection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;

public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView versionText;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        versionText = (TextView) itemView.findViewById(R.id.viewer_list_section_header_version);
    }
}
