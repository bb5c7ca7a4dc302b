/*
 * Binds a list of file comments, with version header rows mixed in, to a RecyclerView, and handles
 * pin highlighting, pin selection from the viewer and expanding a single thread. The view type
 * carries the number of reply views to inflate, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on that count. The comments list and the flags repliesExpanded,
 * highlightedCommentId and expandedCommentId are shared state. toggleThread rewrites the list and
 * flips repliesExpanded, which changes getItemCount, the view types and how replies are drawn.
 * Click listeners receive the adapter and an entity, and the host callback is told when
 * single-comment mode turns on or off.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.ReplyOnCommentEvent;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.fragments.viewersection.SectionHeaderViewHolder;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.controller.ImageLoader;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.view.components.TextViewNovaSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public final class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final String logTag;

    final String sheetGuid;
    String versionId;
    Context context;
    CommentsHost callback;
    String fileVersionId;
    /**
     * Id of the comment whose pin is drawn selected, or null when none; matching by id lets it
     * survive list changes.
     */
    String highlightedCommentId;
    /**
     * Id of the thread shown alone while repliesExpanded is true; collapseIfExpanded uses it to
     * collapse that thread.
     */
    String expandedCommentId;
    /**
     * The constructor does not set this list, so it must be assigned before RecyclerView asks for
     * the count or view types, which both dereference it. While a thread is expanded, its first
     * element is a second copy of that comment.
     */
    LinkedList<FileCommentEntity> comments;
    /**
     * When true, the adapter shows only position 0, with every reply drawn at full length.
     */
    boolean repliesExpanded;
    boolean explodedEnabled;

    private final boolean markupEnabled;
    private boolean repliesEnabled;
    /**
     * Number of reply rows a collapsed comment shows; view types are capped at this value.
     */
    private final int collapsedReplyLimit = 2;

    /**
     * Held weakly so the adapter does not keep the viewer state alive; only
     * syncHighlightFromViewer reads it.
     */
    WeakReference<ViewerState<Long, Integer>> pinProviderRef = null;

    public CommentListAdapter(Context context, String fileVersionId, String sheetGuid, String versionId, CommentsHost callback, WeakReference<ViewerState<Long, Integer>> pinProviderRef, boolean markupEnabled) {
        logTag = getClass().getSimpleName();
        this.context = context;
        this.repliesExpanded = false;
        this.versionId = versionId;
        this.fileVersionId = fileVersionId;
        this.sheetGuid = sheetGuid;
        // Both feature flags are read once here, so a preference change takes effect only in a new
        // adapter.
        repliesEnabled = UserSession.getInstance().preferences.getBoolean(R.string.is_replies_enabled, false);
        explodedEnabled = UserSession.getInstance().preferences.getBoolean(R.string.is_exploded_comments_enabled, false);
        this.pinProviderRef = pinProviderRef;
        this.callback = callback;
        this.markupEnabled = markupEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // -1 is the header type returned by getItemViewType.
        if (viewType == -1) {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_viewer_list_section_header, viewGroup, false);
            holder = new SectionHeaderViewHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.component_viewer_comment, viewGroup, false);

            LinearLayout repliesContainer = (LinearLayout) convertView.findViewById(R.id.viewer_comment_replies_container);
            // Type 0 means no reply rows, so the reply counter strip is hidden.
            if (viewType == 0) {
                convertView.findViewById(R.id.viewer_comment_replies_counter_container).setVisibility(View.GONE);
            } else {
                // For type n above 0, n reply views are inflated up front, and only the first has
                // its separator hidden. For example, type 2 gives one view without a separator and
                // one with it. Binding fills these views by child index.
                addReplyView(repliesContainer, true);
                for (int i = 1; i < viewType; ++i) {
                    addReplyView(repliesContainer, false);
                }

            }
            holder = new CommentViewHolder(convertView);
        }
        return holder;
    }

    /**
     * Inflates with the container as parent so layout params apply, then adds the view explicitly;
     * isTopPadding hides the separator line.
     */
    private void addReplyView(LinearLayout container, boolean isTopPadding) {
        View replyView = LayoutInflater.from(context).inflate(R.layout.component_viewer_single_reply, container, false);
        replyView.findViewById(R.id.viewer_comment_reply_line_separator).setVisibility(isTopPadding ? View.GONE : View.VISIBLE);
        container.addView(replyView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Header rows are also entries of comments, so this one lookup serves both holder kinds.
        final FileCommentEntity entity = comments.get(position);
        if (viewHolder instanceof SectionHeaderViewHolder) {
            SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
            // The version label is set only when the header has a non-empty versionId; otherwise
            // setText is not called.
            if (entity != null && (entity.versionId != null && !TextUtils.isEmpty(entity.versionId))) {
                holder.versionText.setText(String.format(context.getString(R.string.comment_version), entity.versionId));
            }
        }
        if (viewHolder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;

            // The bottom margin is hidden when the next row is a header, and shown otherwise,
            // including on the last row.
            if (position + 1 < comments.size() && comments.get(position + 1).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
                commentViewHolder.bottomMarginView.setVisibility(View.GONE);
            } else {
                commentViewHolder.bottomMarginView.setVisibility(View.VISIBLE);
            }

            commentViewHolder.messageText.setTextSpannable(entity.message != null ? entity.message : "");
            commentViewHolder.messageText.setVisibility(TextUtils.isEmpty(entity.message) ? View.GONE : View.VISIBLE);
            commentViewHolder.nameText.setText((entity.oxygenUser == null || entity.oxygenUser.name == null) ? "" : entity.oxygenUser.name);
            commentViewHolder.dateText.setText(DateFormatter.formatCommentDate(commentViewHolder.itemView.getContext(), entity.createdMs));
            // The pin is selected when this row's id equals highlightedCommentId; entity.id must
            // be non-null here.
            commentViewHolder.pinText.setSelected(entity.id.equals(highlightedCommentId));
            // A new profile is built on each bind, so a comment without oxygenUser gets an empty
            // profile.
            UserInfoEntity profile = new UserInfoEntity();
            if (entity.oxygenUser != null) {
                profile.firstName = entity.oxygenUser.name;
                profile.avatar = entity.oxygenUser.avatar;
            }
            commentViewHolder.avatar.setUserInfo(profile);
            float alpha = 1f;
            // Replies are drawn only when the entity has a reply list and the feature is on, the
            // same rule getItemViewType uses to size the rows.
            if (entity.replies != null && repliesEnabled) {
                TextViewUtils.setScaledText(commentViewHolder.repliesCountNumber, String.valueOf(entity.replies.size()), 3, 12.0F);
                int resId;
                // Label choice: 1 reply gives the singular label and 2 the plural. With 3 or more,
                // the label reads "view all" while collapsed and plain plural once expanded.
                if (entity.replies.size() == 1) {
                    resId = R.string.viewer_comment_reply;
                } else if (entity.replies.size() == 2) {
                    resId = R.string.viewer_comment_replies;
                } else {
                    resId = repliesExpanded ? R.string.viewer_comment_replies : R.string.viewer_comment_view_all_replies;
                }
                commentViewHolder.repliesCountText.setText(resId);

                // This is the same count as the view type: 5 replies fill 2 rows when collapsed
                // and 5 when expanded. getChildAt is null-checked in case the holder has fewer
                // children.
                int repliesLimit = repliesExpanded ? entity.replies.size() : Math.min(entity.replies.size(), collapsedReplyLimit);
                for (int i = 0; i < repliesLimit; i++) {
                    View replyView = commentViewHolder.repliesContainer.getChildAt(i);
                    FileCommentEntity replylEntity = entity.replies.get(i);
                    if (replyView != null && replylEntity != null) {
                        TextView replyAuthor = (TextView) replyView.findViewById(R.id.viewer_comment_reply_name);
                        TextViewNovaSpan replyMessage = (TextViewNovaSpan) replyView.findViewById(R.id.viewer_comment_reply_message);
                        TextView replyDate = (TextView) replyView.findViewById(R.id.viewer_comment_reply_date);
                        // Expanded threads show full reply text, while collapsed ones cap each
                        // reply at two lines with an end ellipsis. Both branches set the state
                        // because a recycled view may come from the other mode.
                        if(repliesExpanded)
                        {
                            TextViewUtils.clearEllipsis(replyMessage);
                        }
                        else
                        {
                            replyMessage.setMaxLines(2);
                            replyMessage.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        replyAuthor.setText(replylEntity.oxygenUser == null ? "" : replylEntity.oxygenUser.name);
                        replyMessage.setTextSpannable(replylEntity.message);
                        replyDate.setText(DateFormatter.formatReplyDate(context, replylEntity.createdMs, false));
                    }
                }
                // One listener instance is shared by the counter strip and the reply area.
                View.OnClickListener clickListener = new SelectCommentListener(this, entity);
                commentViewHolder.repliesCounterContainer.setOnClickListener(clickListener);
                commentViewHolder.repliesContainer.setOnClickListener(clickListener);
            }
            // Syncing or blocked comments are dimmed and show only the progress bar. Failed ones
            // are dimmed and show the failed dialog with retry and cancel. All others show their
            // index in the pin.
            if (entity.isSyncing || entity.isBlocked) {
                alpha = 0.5f;

                showOnlyViews(commentViewHolder, commentViewHolder.progressBar);
            } else {
                if (entity.isFailed) {
                    alpha = 0.5f;
                    // The failure message depends on whether the comment has a markup SVG path.
                    commentViewHolder.failedMessageText.setText((entity.markupSvgPath != null ? R.string.comments_failed_to_post_markup : R.string.comments_failed_to_post_comment));

                    showOnlyViews(commentViewHolder, commentViewHolder.failedDialog);

                    commentViewHolder.retryButton.setOnClickListener(new CommentActionListener(this, entity));
                    // Cancel on a failed comment uses the delete listener.
                    commentViewHolder.cancelButton.setOnClickListener(new DeleteClickListener(this, entity));
                } else {
                    TextViewUtils.setScaledText(commentViewHolder.pinText, String.valueOf(entity.index), 2, 12.0F);

                    showOnlyViews(commentViewHolder, commentViewHolder.pinText);
                }
            }

            commentViewHolder.cardContent.setAlpha(alpha);

            // The pin is enabled only when it can point at something in the viewer: a markup (when
            // markups are enabled), a model part or a point.
            if ((entity.isMarkupComment() && markupEnabled) || entity.hasLmvPart() || entity.hasPoint()) {
                commentViewHolder.pinText.setEnabled(true);


            } else {
                commentViewHolder.pinText.setEnabled(false);
            }

            commentViewHolder.cardLayout.setOnClickListener(new CommentItemClickListener(this, entity));

            // The reply button needs both the entity's permission and the replies feature.
            if (entity.canReply() && repliesEnabled) {
                AppUtils.show(commentViewHolder.replyButton);
                commentViewHolder.replyButton.setOnClickListener(new OpenCommentListener(this, entity));
            } else {
                AppUtils.gone(commentViewHolder.replyButton);
            }
            // This runs after showOnlyViews, so it overrides the hidden state that call set on the
            // buttons row. canReply alone is enough even when replies are disabled.
            if ((repliesEnabled && entity.canDelete()) || entity.canReply()) {
                commentViewHolder.buttonsContainer.setVisibility(View.VISIBLE);
                commentViewHolder.buttonsSeparator.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.buttonsContainer.setVisibility(View.GONE);
                commentViewHolder.buttonsSeparator.setVisibility(View.GONE);
            }
            if (entity.containsAttachments()) {
                AppUtils.show(commentViewHolder.attachmentContainer);
                // The views go to the loader through weak references, so the loader does not hold
                // the holder's views strongly.
                ImageLoader.loadImage(entity.getAttachment().url,
                        new WeakReference<ImageView>(commentViewHolder.attachmentImage),
                        new WeakReference<View>(commentViewHolder.attachmentProgress));
            } else {
                AppUtils.gone(commentViewHolder.attachmentContainer);
            }
            // The menu button appears only for entities that report actions.
            if (entity.hasActions()) {
                commentViewHolder.menuButton.setVisibility(View.VISIBLE);
                commentViewHolder.menuButton.setOnClickListener(new CommentMenuClickListener(this, commentViewHolder, entity));
            } else {
                commentViewHolder.menuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the pin (INVISIBLE, so it keeps its space), the progress bar, the buttons row, the
     * separator and the failed dialog, then makes the given view visible. Every caller passes one
     * view.
     */
    private static void showOnlyViews(CommentViewHolder holder, View... viewsToShow) {
        holder.pinText.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.buttonsSeparator.setVisibility(View.GONE);
        holder.buttonsContainer.setVisibility(View.GONE);
        holder.failedDialog.setVisibility(View.GONE);

        for(int i = 0; i <= 0; ++i)
        {
            viewsToShow[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the first matching position, which while a thread is expanded is the copy at position
     * 0; returns null when nothing matches.
     */
    private FileCommentEntity getEntityById(String commentId) {
        ArrayList<Integer> positions = findPositionsById(commentId);
        FileCommentEntity entity = null;
        if (!positions.isEmpty()) {
            int position = positions.get(0);
            if (comments.size() > position) {
                entity = comments.get(position);
            }
        }
        return entity;
    }

    /**
     * Collects every index whose id equals commentId and skips entries with a null id. Two indexes
     * come back for the expanded comment, because toggleThread puts a copy of it at the head.
     */
    public ArrayList<Integer> findPositionsById(String commentId) {
        ArrayList<Integer> positions = new ArrayList<>();
        int index = 0;
        for (FileCommentEntity c : comments) {
            if (c.id != null && c.id.equals(commentId)) {
                positions.add(index);
            }
            ++index;
        }
        return positions;
    }

    /**
     * Schedules a redraw for every row of the old id, then clears the id, so those rebinds see no
     * highlight and the pin is no longer selected.
     */
    public void clearHighlight() {
        if (highlightedCommentId != null) {
            for (int position : findPositionsById(highlightedCommentId)) {
                notifyItemChanged(position);
            }
        }
        highlightedCommentId = null;
    }

    public void selectPinFromViewer(PinEvent.FromViewer fromViewerEvent) {
        // find the comment for this pin ...
        int i = 0;
        FileCommentEntity selectedComment = null;
        // The scan stops at getItemCount, so while a thread is expanded only position 0 is
        // checked. A comment whose index is null, zero or negative never matches. i stops at the
        // match and is the position to redraw.
        while (selectedComment == null && i < getItemCount()) {
            FileCommentEntity comment = comments.get(i);
            if (comment.index != null && comment.index > 0 && comment.index.intValue() == fromViewerEvent.pinId) {
                selectedComment = comment;
            } else {
                ++i;
            }
        }

        if (selectedComment == null) {
            // no comment found for the pin selected ...
        } else {
            // Clearing first redraws the old row unselected, because highlightEntity redraws only
            // the new row.
            clearHighlight();

            highlightEntity(selectedComment, i);
            postCameraChange(selectedComment);

            // track pin select in analytics
            AnalyticsHelper.trackCommentSelect(context, selectedComment, R.string.analytics_value_source_pin);
        }
    }

    /**
     * Does nothing when the entity or its camera JSON is missing or empty. The SVG URI is sent
     * only for a markup comment with markups enabled; otherwise null goes along with the camera.
     */
    final void postCameraChange(FileCommentEntity entity) {
        if (entity == null || entity.cameraJson == null || entity.cameraJson.isEmpty()) {
            // nothing here ...
        } else {
            String svgContent = entity.isMarkupComment() && markupEnabled ? entity.downloadMarkupData.getSvgUri(context) : null;
            LmvViewerBus.CameraEvent.ToViewer.postChangeCurrentCamera(entity.cameraJson, svgContent);
        }
    }


    /**
     * Sets the id and redraws one position; the caller must redraw the previous highlight.
     */
    final void highlightEntity(FileCommentEntity entity, int position) {
        highlightedCommentId = entity.id;
        notifyItemChanged(position);
    }

    /**
     * Returns the first index with the same id, or -1; entity.id must be non-null.
     */
    final int indexOfEntity(FileCommentEntity entity) {
        for (int i = 0; i < comments.size(); ++i) {
            if (entity.id.equals(comments.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets highlightedCommentId to the last comment whose index equals the viewer's sheet index.
     * Nothing changes when the reference is cleared or no index is available. No rows are
     * notified, so the change shows on the next bind.
     */
    final void syncHighlightFromViewer() {
        if (pinProviderRef != null && pinProviderRef.get() != null) {
            Integer sheetIndex = pinProviderRef.get().getSheetIndex();

            if (sheetIndex != null) {
                for (FileCommentEntity entity : comments) {
                    if (sheetIndex.equals(entity.index)) {
                        highlightedCommentId = entity.id;
                    }
                }
            }
        }
    }


    /**
     * Expands or collapses the thread selected
     */
    final void toggleThread(String selectedId) {
        // Find all IDs and move to top
        if (selectedId != null) {
            ArrayList<Integer> positions = findPositionsById(selectedId);

            if (!positions.isEmpty()) {
                final int itemCount = getItemCount();
                // move the entities to the top
                if (!repliesExpanded) {
                    // store expanded comment
                    int commentEntityPos = positions.get(0);
                    // On expand, the comment is added again at the head, so the list holds it
                    // twice: at position 0 and at its old position + 1. RecyclerView is told it
                    // moved to 0 and that everything after it was removed, which matches
                    // getItemCount dropping to 1 once the flag flips. itemCount is the size before
                    // addFirst.
                    FileCommentEntity entity = comments.get(commentEntityPos);
                    expandedCommentId = selectedId;

                    // only allow one expanded thread at a time
                    comments.addFirst(entity);
                    notifyItemMoved(commentEntityPos, 0);
                    notifyItemRangeRemoved(1, itemCount - 1);
                    notifyItemChanged(0);
                } else {
                    // restore expanded comment to correct location
                    comments.removeFirst();
                    // On collapse, positions were found before removeFirst. A comment that was at
                    // 5 is found at [0, 6], and after the head copy is removed its place is 6 - 1
                    // = 5. The notifications re-insert 5 rows before it and size - 6 rows after
                    // it, then rebind it.
                    int commentEntityPos = positions.get(1) - 1;
                    notifyItemRangeInserted(0, commentEntityPos);
                    int elementsAfterInsertion = comments.size() - (commentEntityPos + 1);
                    notifyItemRangeInserted(commentEntityPos + 1, elementsAfterInsertion);
                    notifyItemChanged(commentEntityPos);
                }
                // The flag flips only after the notifications, and the host is told whether
                // single-comment mode is now on.
                repliesExpanded = !repliesExpanded;
                callback.setSingleCommentMode(repliesExpanded);
            }
        }
    }


    /**
     * Requests the model to create a reply to the comment identified by commentId
     */
    final void tryReply(String commentId) {

        // A reply is posted only for an existing, replyable, unblocked comment with replies
        // enabled; otherwise nothing happens.
        FileCommentEntity commentToReplyEntity = getEntityById(commentId);

        // when the open comment action received, show the reply view
        if (commentToReplyEntity != null && commentToReplyEntity.canReply() && repliesEnabled && !commentToReplyEntity.isBlocked) {
            ReplyOnCommentEvent.postReplyOnComment(commentToReplyEntity.id);
        }
    }

    /**
     * if expanded then collapse and return true. Otherwise return false
     */
    public boolean collapseIfExpanded() {
        if (repliesExpanded) {
            // Collapsing goes through toggleThread with the stored id, which therefore must still
            // be in the list.
            toggleThread(expandedCommentId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if there is a selected comment to reply to in the current state
     */
    public boolean canReplyToSelected() {
        // Returns true only while a thread is expanded and its comment can be replied to.
        if (repliesExpanded && expandedCommentId != null) {
            FileCommentEntity selectedEntity = getEntityById(expandedCommentId);
            return selectedEntity != null && repliesEnabled && selectedEntity.canReply();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // In expanded mode only the head copy of the thread is shown.
        return (this.repliesExpanded) ? 1 : this.comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        if (comments.get(position).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
            itemViewType = -1;
        } else {
            FileCommentEntity entity = comments.get(position);
            if (entity.replies != null && repliesEnabled) {
                // The view type is -1 for a header. Otherwise it is the number of reply rows: 0
                // when there are no replies or the feature is off, all replies when expanded, or
                // at most 2 when collapsed. For example, 4 replies give 2 when collapsed and 4
                // when expanded.
                itemViewType = repliesExpanded ? entity.replies.size() : Math.min(collapsedReplyLimit, entity.replies.size());
            }
        }
        return itemViewType;
    }
}
