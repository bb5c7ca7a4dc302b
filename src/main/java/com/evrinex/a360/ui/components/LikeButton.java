/*
 * Like toggle for an activity item: it mirrors the entity's like flag as its selected state and
 * writes the like count into the view holder's text. A click first reports the pre-toggle state to
 * the listener, then changes the count and flag locally and refreshes the view.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities.adapter.ActivityItemViewHolder;
import com.evrinex.sdk.model.entities.NovaPermissions;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public class LikeButton<T extends ActivityEntity, T2 extends ActivityItemViewHolder> extends ActionButton<T, T2> {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeButton(Context context) {
        super(context);
    }

    /**
     * The text view's tag caches the last count written, so text is rewritten only when the count
     * changed; nothing happens without a view holder. Example: tag 3 and numOfLikes 4 sets tag 4
     * and the formatted text; exactly 1 uses the singular string.
     */
    private void updateLikeCount() {
        if (viewHolder != null) {
            final Integer count = (Integer)viewHolder.likesCountText.getTag();
            if ((count == null) || (count.intValue() != entity.numOfLikes)) {
                viewHolder.likesCountText.setTag(Integer.valueOf(entity.numOfLikes));
                if (entity.numOfLikes == 1) {
                    viewHolder.likesCountText.setText(getContext().getString(R.string.item_list_activities_likes_number_one_long));
                }
                else {
                    viewHolder.likesCountText.setText(getContext().getString(R.string.item_list_activities_likes_number_long,
                            Integer.valueOf(entity.numOfLikes)));
                }
            }
        }
    }

    @Override
    protected final boolean hasActionPermission() {
        // The button acts only when the entity grants the like permission.
        return entity.hasPermission(NovaPermissions.NovaPermissionsEnum.like);
    }

    @Override
    protected final void refreshState() {
        updateLikeCount();
        setSelected(entity.isLikedByMe);
    }

    /**
     * The listener receives the values as they were before the click; the local toggle follows.
     */
    @Override
    protected final void performAction() {
        // @formatter:off
        if (actionListener != null) actionListener.onLikeClicked(entity.actionsJson, entity.id, entity.isLikedByMe.booleanValue(), entity.numOfLikes, entity);

        // Unliking lowers the count but not below zero, liking raises it; the count is refreshed
        // before the flag flips. Example: liked with 5 becomes 4 and unliked.
        if (entity.isLikedByMe) {
            if (entity.numOfLikes > 0) entity.numOfLikes--;
        } else {
            entity.numOfLikes++;
        }
        updateLikeCount();
        entity.isLikedByMe = !entity.isLikedByMe;
        setSelected(entity.isLikedByMe);
        // @formatter:on
    }

    @Override
    protected String getButtonText() {
        return getContext().getResources().getString(R.string.item_list_activities_like);
    }

    @Override
    protected Drawable getButtonDrawableSelector() {
        return getContext().getResources().getDrawable(R.drawable.activity_like_button_selector);
    }
}
