/*
 * Action button for commenting on an activity item. It is shown only when the item allows
 * comments, opens the comments through the bound listener, and writes the item's comment count
 * into the holder's text view.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.sdk.model.entities.NovaPermissions;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public class CommentButton<T extends ActivityEntity, T2 extends ActivityHolder> extends ActivityActionButton {
    public CommentButton(final Context context) {
        super(context);
    }

    public CommentButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canShow() {
        // The button is hidden unless the item offers the post-comment action.
        return item.canComment();
    }

    @Override
    protected final void updateLabel() {
        // If either the holder or its count view is missing, the count is not written.
        if ((holder != null) && (holder.commentsCountText != null)) {
            // Exactly one comment uses a separate singular string. Any other count, such as 0 or
            // 5, is formatted into the plural string.
            if (item.numOfComments == 1) {
                holder.commentsCountText.setText(getContext().getString(R.string.item_list_activities_comments_number_one_long));
            } else {
                holder.commentsCountText.setText(getContext().getString(R.string.item_list_activities_comments_number_long, item.numOfComments));
            }
        }
    }

    @Override
    protected final void onButtonClick() {
        // With no listener, a tap that passed the base class's network and hub checks does
        // nothing.
        if (listener != null) {
            listener.openComments(item);
        }
    }

    @Override
    protected Drawable getButtonDrawableSelector() {
        return getContext().getResources().getDrawable(R.drawable.activity_comment_button_selector);
    }

    @Override
    protected String getButtonText() {
        return getContext().getResources().getString(R.string.item_list_activities_comment_button);

    }
}
