/*
 * Shows a file's comments beside a viewer, grouped under one header per version. notifyUriChanged
 * rebuilds the adapter from the base class's comments and skips comments newer than the adapter's
 * version. Otto @Subscribe handlers keep the list in step with pin events from and to the viewer
 * and with sheet changes. A successful reply triggers a CommentQueryHandler query whose row comes
 * back through refreshUpdatedComment. The footer switches between list mode and single-comment
 * mode through the CommentsHost callbacks. The "no comments" analytics event is deferred until the
 * fragment is attached.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.CommentEvent;
import com.evrinex.a360.controller.events.MarkupEvent;
import com.evrinex.a360.controller.events.ReplyCreationSuccessEvent;
import com.evrinex.a360.controller.events.SheetEvent;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.util.ViewUtils;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.FromViewer;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.ToViewer;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity.CommentAdapterType;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class ViewerCommentsFragment2 extends BaseViewerCommentsFragment implements CommentsHost {

    SmoothScrollRecyclerView recyclerView;

    CommentListAdapter adapter;

    private View replyButton;
    private TextView toggleAllText;
    private View singleCommentFooter, commentsFooter;
    private boolean singleCommentMode;

    /**
     * Set only in newInstance and not stored in the arguments, so a fragment recreated by the
     * system has it null.
     */
    private WeakReference<ViewerState<Long, Integer>> viewerRef;
    /**
     * Consumed once by notifyUriChanged to scroll to that pin's comment, then cleared.
     */
    private Integer pendingPinId;
    /**
     * Set when showNoCommentsAnalyticsIfNeeded runs without an activity; onAttach sends the event
     * later.
     */
    private boolean pendingNoCommentsAnalytics;
    /**
     * Makes the first-run block in markEmptyPending run only once.
     */
    private boolean visibilityInitialized = false;

    public static ViewerCommentsFragment2 newInstance(final SheetEntity sheetEntity,
                                                      final String fileId,
                                                      final String versionId,
                                                      final ViewerStateBase viewerState,
                                                      final Integer pendingPinId,
                                                      final boolean shouldShowMarkup,
                                                      final boolean isMarkupCreatable) {
        ViewerCommentsFragment2 fragment = new ViewerCommentsFragment2();
        // The viewer state and pin id go on fields directly; the other values go through
        // putArguments.
        fragment.viewerRef = new WeakReference<>(viewerState);
        fragment.pendingPinId = pendingPinId;
        return (ViewerCommentsFragment2) putArguments(fragment, sheetEntity, fileId, versionId, shouldShowMarkup, isMarkupCreatable);
    }

    /**
     * Replaces every regular list item carrying the same id with the given comment
     * and scrolls to the first replaced item.
     */
    boolean refreshUpdatedComment(FileCommentEntity comment) {
        // Returns true only when at least one item matched and a scroll was started; false when
        // there is no adapter or no id matched.
        boolean scrollToComment = false;
        if (adapter != null) {
            ArrayList<Integer> positions = new ArrayList<>();
            ListIterator<FileCommentEntity> iterator = adapter.comments.listIterator();
            int position = 0;
            // Positions are collected first and replaced afterwards, so the list is not modified
            // during iteration. Headers never match, because only Regular items are compared.
            while (iterator.hasNext()) {
                FileCommentEntity item = iterator.next();
                if (item.commentAdapterType == CommentAdapterType.Regular && item.id != null
                        && item.id.equals(comment.id)) {
                    positions.add(position);
                }
                position++;
            }
            // Removing and adding at the same index keeps the size and every other position
            // unchanged, so the stored indexes stay valid; for example, matches at 2 and 5 are
            // both replaced in place.
            for (int index : positions) {
                adapter.comments.remove(index);
                adapter.comments.add(index, comment);
                adapter.notifyItemChanged(index);
            }
            int positionToRefresh = positions.size() > 0 ? positions.get(0) : -1;
            if (positionToRefresh >= 0) {
                recyclerView.scrollToPositionSmoothly(positionToRefresh);
                scrollToComment = true;
            }
        }
        return scrollToComment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewer_comments;
    }

    @Override
    protected int getLabelLayoutResId() {
        return R.layout.fragment_empty_state_comments;
    }

    @Override
    public int getTargetViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    @Override
    protected void notifyUriChanged() {
        // A new adapter is built on each call, replacing the one created in onCreate.
        adapter = new CommentListAdapter(getActivity(), fileId, sheetGuid, versionId, this, viewerRef, shouldShowMarkup);
        // a header item is inserted before the first comment of each version
        LinkedList<FileCommentEntity> listItems = new LinkedList<>();
        Set<String> versionIds = new HashSet<>();
        if (comments != null && comments.size() > 0) {
            for (FileCommentEntity comment : comments) {
                if (comment != null) {
                    // For example, with adapter version "3", a comment of version "5" is skipped
                    // and one of version "2" is kept. If either id is not a number, Long.valueOf
                    // throws and the comment is kept.
                    try {
                        // comments of newer versions than the adapter's version are skipped
                        if (!TextUtils.isEmpty(comment.versionId) && Long.valueOf(comment.versionId) > Long.valueOf(adapter.versionId)) {
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        // non-numeric version ids are not filtered
                    }
                    // A header is added only at the first comment of each version, so versions 2,
                    // 2, 1 give H2, c, c, H1, c. A comment with an empty versionId gets no header.
                    if (!TextUtils.isEmpty(comment.versionId) && !versionIds.contains(comment.versionId)) {
                        versionIds.add(comment.versionId);
                        FileCommentEntity header = new FileCommentEntity();
                        header.commentAdapterType = CommentAdapterType.Header;
                        header.versionId = comment.versionId;
                        listItems.add(header);
                    }
                    listItems.add(comment);
                }
            }
        }
        // The list is assigned before syncHighlightFromViewer and the notify, so both see the new
        // items.
        adapter.comments = listItems;
        adapter.syncHighlightFromViewer();
        adapter.notifyDataSetChanged();
        // Before onCreateView the recycler is null; the adapter is then built but not attached.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL /* just the default */, false));

            // Clearing pendingPinId limits the scroll to the first rebuild that has a view.
            if (pendingPinId != null) {
                final int commentIndex = indexOfPinId(pendingPinId);
                recyclerView.scrollToPositionSmoothly(commentIndex);
                pendingPinId = null;
            }
        }
    }

    /**
     * Linear search for the first item whose index equals pinId; returns -1 when none does.
     */
    private int indexOfPinId(int pinId) {
        int result = -1;
        for (int i = 0; i < adapter.comments.size(); ++i) {
            FileCommentEntity fc = adapter.comments.get(i);
            if (fc.index != null && fc.index == pinId) {
                result = i;
                break;
            }
        }

        if (result < 0) {
            new StringBuilder("Comment with pinId ").append(pinId).append(" not found in list");
        }

        return result;
    }

    /**
     * Keeps arePinsShowing and the label text and selected state in step; toggleAllText exists
     * only after onCreateView.
     */
    private void updateToggleAllText(boolean pinsShowing) {
        arePinsShowing = pinsShowing;
        toggleAllText.setText(arePinsShowing ? R.string.comments_comment_hide_all : R.string.comments_comment_show_all);
        toggleAllText.setSelected(arePinsShowing);
    }

    @Override
    protected void updateUi() {
        if (pendingEmptyState) {
            if (arePinsShowing) {
                updateToggleAllText(true);
            }
        }
        // Every UI update returns to list mode, so the single-comment footer is hidden.
        singleCommentMode = false;
        updateFooterVisibility();
    }

    @Override
    public void markEmptyPending() {
        super.markEmptyPending();
        // On the first call only, pins are treated as shown, and content is shown if comments
        // exist while the empty state is pending.
        if (!visibilityInitialized) {
            arePinsShowing = true;
            if (comments != null && comments.size() > 0) {
                if (pendingEmptyState) {
                    super.showContent();
                }
            }
            visibilityInitialized = true;
        }
    }

    @Override
    public boolean isViewVisible() {
        return ViewUtils.isPortraitOrTablet(getResources());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The flag is cleared before the network check, so when offline the event is dropped, not
        // retried.
        if (pendingNoCommentsAnalytics) {
            pendingNoCommentsAnalytics = false;
            if (!(HttpRequests.isNetworkConnected(getActivity()))) {
                return;
            }
            AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_comments);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes can arrive while the view or activity is gone.
        if(getView() == null || getActivity() == null) {
            return;
        }

        ViewUtils.updateVisibility(getResources(), newConfig, getView().findViewById(R.id.fragment_empty_state_image_view));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so updateFooterVisibility and the reply click find a non-null adapter
        // before notifyUriChanged runs.
        adapter = new CommentListAdapter(getActivity(), fileId, sheetGuid, versionId, this, viewerRef, shouldShowMarkup);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (SmoothScrollRecyclerView) view.findViewById(R.id.viewer_comments_recycler);

        View hideAllButton = view.findViewById(R.id.viewer_comments_hide_all_button);
        toggleAllText = (TextView) view.findViewById(R.id.viewer_comments_toggle_all_text);
        View postCommentButton = view.findViewById(R.id.viewer_comments_add_comment_button);

        // Logs the state being switched to (showing pins logs "hide") and asks the viewer to
        // toggle. The label is not changed here; performPinActionToViewer updates it on
        // ShowAllPins or HideAllPins.
        hideAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Map<String, String> stats = new ArrayMap<>();
                final int stateString = arePinsShowing ? R.string.analytics_value_state_hide : R.string.analytics_value_state_show;
                stats.put(getString(R.string.analytics_key_state), getString(stateString));
                Analytics.logEvent(
                        getActivity(),
                        TrackingMode.MODE_TWO,
                        getString(R.string.analytics_event_name_viewer_comments_visibility),
                        stats);
                if (arePinsShowing) {
                    ToViewer.postHideAllPins();
                } else {
                    ToViewer.postShowAllPins();
                }
            }
        });
        updateToggleAllText(arePinsShowing);

        // Both create buttons are hidden unless the postCommentViewer action is available; the
        // markup button also needs isMarkupCreatable.
        boolean simpleCommentOption = novaActions.isActionAvailable(NovaActionsEnum.postCommentViewer);
        postCommentButton.setVisibility(simpleCommentOption ? View.VISIBLE : View.GONE);
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentEvent.postCreationStarting();
            }
        });

        // The empty-state buttons may be absent from the layout, hence the null checks.
        View commentButton = view.findViewById(R.id.fragment_empty_state_button_dark);
        if (commentButton != null) {
            commentButton.setVisibility(simpleCommentOption ? View.VISIBLE : View.GONE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_comments, R.string.analytics_value_cta_action_comment);
                    CommentEvent.postCreationStarting();
                }
            });
        }

        View markupButton = view.findViewById(R.id.fragment_empty_state_button_light);
        if (markupButton != null) {
            markupButton.setVisibility(simpleCommentOption && isMarkupCreatable ? View.VISIBLE : View.GONE);
            markupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_comments, R.string.analytics_value_cta_action_markup);
                    MarkupEvent.postCreationStarted();
                }
            });
        }

        // A layout manager is set here so the list can lay out before notifyUriChanged replaces
        // it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        singleCommentMode = false;
        singleCommentFooter = view.findViewById(R.id.viewer_comments_footer_single_comment);
        commentsFooter = view.findViewById(R.id.viewer_comments_footer);

        View backButton = singleCommentFooter.findViewById(R.id.viewer_comments_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSingleComment();
                }
            });
        }
        replyButton = singleCommentFooter.findViewById(R.id.viewer_comments_reply_button);
        if (replyButton != null) {
            replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replies go to the currently expanded comment, and only when the adapter
                    // allows it.
                    if (adapter.canReplyToSelected()) {
                        adapter.tryReply(adapter.expandedCommentId);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Exactly one footer is visible at a time. The reply button's visibility is changed only when
     * canReplyToSelected is true; otherwise it keeps its last state.
     */
    private void updateFooterVisibility() {
        if (singleCommentFooter != null) {
            singleCommentFooter.setVisibility(singleCommentMode ? View.VISIBLE : View.GONE);
        }
        if (commentsFooter != null) {
            commentsFooter.setVisibility(singleCommentMode ? View.GONE : View.VISIBLE);
        }
        if (adapter.canReplyToSelected()) {
            replyButton.setVisibility(singleCommentMode ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onReplyCreationFinished(ReplyCreationSuccessEvent replyCreationSuccessEvent) {
        // Only ReplyCreationSuccess is handled: it re-reads that comment by id, and
        // CommentQueryHandler delivers the row to refreshUpdatedComment.
        switch (replyCreationSuccessEvent.value) {
            case ReplyCreationSuccess: {
                String commentId = replyCreationSuccessEvent.replyId;

                // After detach there is no activity and so no resolver to query.
                if (getActivity() == null || getActivity().getContentResolver() == null) {
                    break;
                }
                final CommentQueryHandler queryHandler = new CommentQueryHandler(getActivity().getContentResolver(), this);
                queryHandler.startQuery(
                        17962180,
                        null,
                        FileCommentEntity.CONTENT_URI,
                        null,
                        "_id =? ",
                        new String[]{commentId},
                        null);

                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onSheetChanged(final SheetEvent event) {
        switch (event.value) {
            case SheetChanged: {
                // Only the field changes; an adapter already built keeps the guid it was given
                // until notifyUriChanged builds a new one.
                sheetGuid = event.sheetName;
                break;
            }
        }
    }

    @Subscribe
    public void performPinActionFromViewer(FromViewer action) {
        // Uses the adapter attached to the recycler, which shadows the field, and does nothing
        // when none is attached yet.
        final CommentListAdapter adapter = (CommentListAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        switch (action.action) {
            case PinOnPartSelected:
                // Scrolls only for a positive pin id. In single-comment mode, the same pin as the
                // expanded comment stays put without scrolling; a different pin collapses it
                // first, then selects and scrolls.
                boolean scroll = action.pinId > 0;
                if (singleCommentMode) {
                    final FileCommentEntity expanded = findExpandedComment();
                    if (expanded == null || expanded.index == null || !expanded.index.equals(action.pinId)) {
                        this.adapter.collapseIfExpanded();
                    } else {
                        scroll = false;
                    }
                }
                adapter.selectPinFromViewer(action);
                if (scroll) {
                    final int commentIndex = indexOfPinId(action.pinId);
                    recyclerView.scrollToPositionSmoothly(commentIndex);
                }
                break;
            case GetSelectedPinResponse:
                // Selects the pin without collapsing or scrolling.
                adapter.selectPinFromViewer(action);
                break;
        }
    }

    /**
     * Returns the Regular item whose id equals expandedCommentId, or null when nothing is expanded
     * or no item matches.
     */
    private FileCommentEntity findExpandedComment() {
        for (FileCommentEntity fc : this.adapter.comments) {
            if (fc.commentAdapterType == CommentAdapterType.Regular && fc.id != null
                    && fc.id.equals(this.adapter.expandedCommentId)) {
                return fc;
            }
        }
        return null;
    }

    @Subscribe
    public void performPinActionToViewer(ToViewer action) {
        switch (action.action) {
            case ShowAllPins: {
                updateToggleAllText(true);
                break;
            }
            case HideAllPins: {
                // Posts ClearMarkupPinSelection, which this handler turns into
                // adapter.clearHighlight, before updating the label.
                ToViewer.postClearMarkupPinSelection();
                updateToggleAllText(false);
                break;
            }
            case ClearMarkupPinSelection: {
                adapter.clearHighlight();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns whether a comment was collapsed; false when there is no adapter.
     */
    public boolean closeSingleComment() {
        if (adapter != null) {
            return adapter.collapseIfExpanded();
        }
        return false;
    }

    @Override
    public void setSingleCommentMode(final boolean singleMode) {
        singleCommentMode = singleMode;
        updateFooterVisibility();
    }

    @Override
    public void reloadComments() {
        // Reloading only switches to the base class's empty state.
        showEmptyState();
    }

    public void showNoCommentsAnalyticsIfNeeded() {
        if (getActivity() != null) {
            // Logs only when the list exists and is empty; a null list logs nothing.
            if (comments != null && comments.size() == 0) {
                AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_comments);
            }
        } else {
            pendingNoCommentsAnalytics = true;
        }
    }
}
