/*
 * Holder for the wiki list cell: each public field is tagged with the id of the view it stands for
 * in that layout, and the renderer reads these fields when binding an entity.
 */
package com.evrinex.a360.ui.fragments.wiki.holder;

import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

public class WikiCellViewHolder extends ViewHolderInjector {

    @ViewId(value = R.id.component_wiki_list_cell_title)
    public TextView titleView;
    @ViewId(value = R.id.component_wiki_list_cell_created_by_user)
    public TextView createdByUser;
    @ViewId(value = R.id.component_wiki_list_cell_created_by_text)
    public TextView createdByLabel;
    @ViewId(value = R.id.component_wiki_list_cell_last_modified)
    public TextView lastModifiedView;
    @ViewId(value = R.id.component_wiki_list_cell_comments)
    public TextView commentsView;
    /**
     * Whole-cell view that receives the tap handler.
     */
    @ViewId(value = R.id.component_wiki_list_cell_main_layout)
    public View mainLayout;
}
