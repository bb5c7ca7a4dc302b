/*
 * Looks up every view of one comment card once, when the holder is built, so binding code reads
 * fields instead of searching the card on every bind. All fields are package-private and final,
 * and whatever binds the holder sets their content and visibility for each comment. A view missing
 * from the layout leaves its field null. The casts require each found view to have the declared
 * type, or the constructor throws ClassCastException.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.RoundedAvatarImage;
import com.evrinex.sdk.view.components.TextViewNovaSpan;

/**
 * The views of one comment card in the viewer's comment list: author, date, message, pin
 * number, replies, attachment, the post-failed strip with retry and cancel, and the menu.
 */
final class CommentViewHolder extends RecyclerView.ViewHolder {

    final View cardLayout;
    final View cardContent;
    /**
     * Declared as RoundedAvatarImage; the constructor casts the found view to that type.
     */
    final RoundedAvatarImage avatar;
    final TextView nameText;
    final TextView dateText;
    /**
     * Declared as TextViewNovaSpan; a view of another type under this id makes the constructor
     * throw.
     */
    final TextViewNovaSpan messageText;
    final TextView pinText;
    final View menuButton;
    final View menuStub;
    final View buttonsContainer;
    final View buttonsSeparator;
    final View replyButton;
    /**
     * Kept as a LinearLayout, so that reply rows can be added to it as children.
     */
    final LinearLayout repliesContainer;
    final View repliesCounterContainer;
    final TextView repliesCountNumber;
    final TextView repliesCountText;
    final View attachmentContainer;
    final ImageView attachmentImage;
    final View attachmentProgress;
    final View progressBar;
    final View failedDialog;
    final TextView failedMessageText;
    final View retryButton;
    final View cancelButton;
    final View bottomMarginView;

    CommentViewHolder(final View view) {
        // super stores the card as the holder's itemView for the RecyclerView.
        super(view);
        // Ids are looked up under this holder's own root, so each holder gets the views of its own
        // card even when many cards are on screen.
        cardLayout = view.findViewById(R.id.viewer_comment_card);
        cardContent = view.findViewById(R.id.viewer_comment_card_content);
        avatar = (RoundedAvatarImage) view.findViewById(R.id.viewer_comment_avatar);
        nameText = (TextView) view.findViewById(R.id.viewer_comment_name);
        dateText = (TextView) view.findViewById(R.id.viewer_comment_date);
        messageText = (TextViewNovaSpan) view.findViewById(R.id.viewer_comment_message);
        pinText = (TextView) view.findViewById(R.id.viewer_comment_pin);
        menuButton = view.findViewById(R.id.viewer_comment_menu_button);
        menuStub = view.findViewById(R.id.viewer_comment_menu_stub);
        buttonsContainer = view.findViewById(R.id.viewer_comment_buttons_container);
        buttonsSeparator = view.findViewById(R.id.viewer_comment_buttons_separator);
        replyButton = view.findViewById(R.id.viewer_comment_reply_button);
        repliesContainer = (LinearLayout) view.findViewById(R.id.viewer_comment_replies_container);
        repliesCounterContainer = view.findViewById(R.id.viewer_comment_replies_counter_container);
        repliesCountNumber = (TextView) view.findViewById(R.id.viewer_comment_replies_count_number);
        repliesCountText = (TextView) view.findViewById(R.id.viewer_comment_replies_count_text);
        attachmentContainer = view.findViewById(R.id.viewer_comment_attachment_container);
        attachmentImage = (ImageView) view.findViewById(R.id.viewer_comment_attachment_image);
        attachmentProgress = view.findViewById(R.id.viewer_comment_attachment_progress);
        progressBar = view.findViewById(R.id.viewer_comment_progress);
        failedDialog = view.findViewById(R.id.viewer_comment_failed_container);
        failedMessageText = (TextView) view.findViewById(R.id.viewer_comment_failed_message);
        retryButton = view.findViewById(R.id.viewer_comment_retry_button);
        cancelButton = view.findViewById(R.id.viewer_comment_cancel_button);
        bottomMarginView = view.findViewById(R.id.viewer_comment_bottom_margin);
    }
}
