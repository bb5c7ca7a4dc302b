/*
 * Holds the views common to every activity item: the post's main layout, its owner, its date and
 * its comment controls. Each field is tagged with @ViewId carrying a layout resource id, and each
 * type-specific holder in this package extends this class with its own tagged fields.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.CommentButton;
import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

public class ActivityHolder extends ViewHolderInjector {
    /**
     * Root view of the item's post layout.
     */
    @ViewId(R.id.activities_post_main_layout)
    public View mainLayout;

    // Post owner
    @ViewId(R.id.item_list_activities_base_owner_image_view)
    public RoundedAvatarImage ownerAvatar;
    @ViewId(R.id.item_list_activities_base_owner_name)
    public TextView ownerName;

    @ViewId(R.id.item_list_activities_base_date)
    public TextView dateText;

    @ViewId(R.id.item_list_activities_base_num_of_comments_text)
    public TextView commentsCountText;

    @ViewId(R.id.item_list_activities_base_comment_button)
    public CommentButton commentButton;

    @ViewId(R.id.item_list_activities_base_comment_bar)
    public ViewGroup commentBar;

    /**
     * Button and container for viewing all comments are separate ids, so each can be handled on
     * its own.
     */
    @ViewId(R.id.item_list_activities_base_comment_viewall_button)
    public View viewAllCommentsButton;

    @ViewId(R.id.item_list_activities_base_comment_viewall)
    public View viewAllComments;
}
