package com.evrinex.a360.ui.storage.holders;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

/**
 * Holder for one comment row. Each field is bound to the view with the id in its annotation.
 */
public class CommentViewHolder extends ViewHolderInjector {
    /**
     * Field types must match the view classes under these ids in the comment layout.
     */
    @ViewId(R.id.subitem_list_activities_comment_container)
    public View container;
    @ViewId(R.id.subitem_list_activities_comment_avatar)
    public RoundedAvatarImage avatar;
    @ViewId(R.id.subitem_list_activities_comment_username)
    public TextView username;
    @ViewId(R.id.subitem_list_activities_comment_date)
    public TextView date;
    @ViewId(R.id.subitem_list_activities_comment_text)
    public TextView text;
    /**
     * Space and line separator are distinct views so that indentation and divider can be set
     * separately per row.
     */
    @ViewId(R.id.subitem_list_activities_comment_left_space)
    public Space leftSpace;
    @ViewId(R.id.subitem_list_activities_comment_line_separator)
    public View lineSeparator;
}
