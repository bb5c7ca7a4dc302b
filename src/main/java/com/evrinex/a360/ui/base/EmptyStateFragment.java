/*
 * Wires a paged list to pull-to-refresh and an empty-state layout: onAttach stores the application
 * and session, onViewCreated hooks the subclass's swipe view to refresh(false), and showEmptyState
 * fills fragment_empty_state from createEmptyState or a default config. Subclasses override the
 * hooks to choose the image, texts, actions and swipe view. Each text view is shown or hidden by
 * bindText depending on whether its resource id is 0.
 */
package com.evrinex.a360.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.fragment.PaginatedListFragment;
import com.evrinex.sdk.UserSession;

/**
 * A paged list of rows that the user pulls to refresh; when there are no rows it shows what its
 * EmptyStateConfig describes.
 */
public abstract class EmptyStateFragment<T extends BaseEntity> extends PaginatedListFragment<T> {

    /**
     * Set in onAttach, so null before the fragment is attached.
     */
    public A360Application application;

    public UserSession session;

    /**
     * The pull-to-refresh around the list, or null when the screen has none.
     */
    public A360SwipeRefresh refreshLayout;

    /**
     * @return what the empty list shows; null for the default image alone.
     */
    protected EmptyStateConfig createEmptyState() {
        return null;
    }

    protected int getDefaultImageResId() {
        return R.drawable.no_data;
    }

    /**
     * @return true to offer a retry when the list stayed empty for want of a connection.
     */
    protected boolean shouldShowRetry() {
        return false;
    }

    protected A360SwipeRefresh getSwipeRefresh() {
        return null;
    }

    /**
     * @return true when the rows are the results of a search rather than a folder's content.
     */
    protected boolean isSearchResults() {
        return false;
    }

    @Override
    protected int getLabelLayoutResId() {
        return R.layout.fragment_empty_state;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (A360Application) activity.getApplication();
        session = UserSession.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null leaves the list without pull-to-refresh; onRefreshFinished then does nothing.
        refreshLayout = getSwipeRefresh();
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh(false);
                }
            });
        }
    }

    @Override
    public void onRefreshFinished() {
        if (refreshLayout != null) {
            // Stops the spinner that the pull started.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        final View root = getView();
        // getView is null before the view is created or after it is destroyed; then nothing is
        // filled.
        if (root == null) {
            return;
        }
        EmptyStateConfig config = createEmptyState();
        if (config == null) {
            // Without a config only the default image shows; every text and button is hidden
            // because their ids are 0.
            config = new EmptyStateConfig(this, getDefaultImageResId());
        }

        final ImageView image = (ImageView) root.findViewById(R.id.fragment_empty_state_image_view);
        if (image != null) {
            // A config that names no image, id 0, still gets the default one.
            image.setImageResource(config.imageResId != 0 ? config.imageResId : getDefaultImageResId());
        }
        bindText(root, R.id.fragment_empty_state_title, config.titleResId, null);
        bindText(root, R.id.fragment_empty_state_guidance, config.guidanceResId, null);
        // Dark button for the first action, light for the second; each stays hidden when its text
        // id is 0.
        bindText(root, R.id.fragment_empty_state_button_dark, config.firstActionResId, config.firstActionListener);
        bindText(root, R.id.fragment_empty_state_button_light, config.secondActionResId, config.secondActionListener);
        final TextView help = bindText(root, R.id.fragment_empty_state_help, config.helpActionResId,
                config.helpActionListener);
        if (help != null) {
            // The help icon goes on the left; with id 0 the left drawable is cleared.
            help.setCompoundDrawablesWithIntrinsicBounds(config.helpIconResId, 0, 0, 0);
        }

        final View retry = root.findViewById(R.id.fragment_empty_state_retry);
        if (retry != null) {
            // The connection is checked once, when the empty state is shown; with showRetry true
            // but online the retry is GONE and stays so until showEmptyState runs again.
            final boolean offline = !HttpRequests.isNetworkConnected(getActivity());
            retry.setVisibility(config.showRetry && offline ? View.VISIBLE : View.GONE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showLoading comes first so the user sees progress while the refresh runs.
                    showLoading();
                    refresh(false);
                }
            });
        }
    }

    /**
     * Shows the text with its click listener, or hides the view when there is no text.
     */
    private static TextView bindText(View root, int viewId, int textResId, View.OnClickListener listener) {
        // Returns the view even when hidden or null, so showEmptyState can add the help icon
        // without a second lookup.
        final TextView view = (TextView) root.findViewById(viewId);
        if (view != null) {
            if (textResId != 0) {
                view.setText(textResId);
                view.setOnClickListener(listener);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
