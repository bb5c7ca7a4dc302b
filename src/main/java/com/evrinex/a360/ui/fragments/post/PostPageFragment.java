/*
 * Shows one post as a list made of a header frame hosting PostHeaderFragment, a loading row, the
 * post's comments from the comments content URI, and a bottom spacer. initialize reads the
 * activity from the arguments, and onCreateView builds the list headers and attaches the header
 * fragment on first creation. The adapter binds each comment row. The loading row stays until the
 * fetch service reports success or failure, and then notifyUriChanged hides it and removes it.
 */
package com.evrinex.a360.ui.fragments.post;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Space;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.storage.holders.CommentViewHolder;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.fragment.SingleEntityFragment;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public final class PostPageFragment extends SingleEntityFragment<BaseEntity> {

    private ListView listView;
    private ActivityEntity activity;

    /**
     * The loading row, added as the second list header; it is removed from the list once the
     * service answers.
     */
    private View loaderView2;

    /**
     * Unlike PostCommentFragment, a null activity throws here instead of producing a null result.
     */
    public static PostPageFragment newInstance(ActivityEntity activity) {

        PostPageFragment innerFragment;
        if (activity == null) {
            throw new NullPointerException("You must send valid activity");
        }
        innerFragment = new PostPageFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("ARGS_ACTIVITY", activity);
        innerFragment.setArguments(fragmentArgs);

        return innerFragment;
    }

    private void notifyUriChanged() {
        // Skipped when there is no view or the loading row was never created; hiding still takes
        // effect even if the list is null.
        if (getView() != null && loaderView2 != null) {
            loaderView2.setVisibility(View.GONE);
            if (listView != null) {
                listView.removeHeaderView(loaderView2);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_post_page;
    }


    @Override
    protected Intent createFetchIntent(boolean forceRefresh) {
        return ActivitiesService.createSingleActivityIntent(getActivity(), activity);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        getView().setVisibility(View.VISIBLE);
        onEntityLoaded(cursor, null);

        showContent();
    }

    @Override
    protected Uri getContentUri() {
        return ActivityCommentsEntity.CONTENT_URI;
    }

    @Override
    protected BindingCursorAdapter createAdapter() {
        BindingCursorAdapter adapter = new SingleTypeCursorAdapter(getActivity(), new ItemBinder() {

            @Override
            public Class getEntityClass() {
                return ActivityCommentsEntity.class;
            }

            @Override
            public Class getHolderClass() {
                return CommentViewHolder.class;
            }

            @Override
            public int getLayoutId() {
                return R.layout.subitem_list_activities_comment;
            }

            @Override
            public void bindItem(final View view, final Context context, Cursor cursor, BaseEntity entity, ViewHolderInjector viewHolderInjector) {

                ActivityCommentsEntity commentsEntity = (ActivityCommentsEntity) entity;
                CommentViewHolder viewHolder = (CommentViewHolder) viewHolderInjector;

                // Comments whose upload failed are drawn at half opacity; the else branch restores
                // full opacity because list rows are reused.
                if (commentsEntity.didUploadFailed) {
                    viewHolder.container.setAlpha(0.5f);
                } else {
                    viewHolder.container.setAlpha(1f);
                }

                if (viewHolder.leftSpace != null) {
                    viewHolder.leftSpace.setVisibility(View.INVISIBLE);
                }

                viewHolder.date.setText(DateFormatter.formatDate(context, Long.valueOf(commentsEntity.dateMs)));
                viewHolder.text.setText(commentsEntity.content);
                // Max lines and ellipsis are reset so that every comment shows in full.
                viewHolder.text.setMaxLines(Integer.MAX_VALUE);
                viewHolder.text.setEllipsize(null);

                viewHolder.avatar.setUserInfo(commentsEntity.ownerEntity);

                // The separator is hidden only under the last row, judged from the cursor's
                // current position, so no separator follows the final comment.
                if(cursor.isLast()){
                    viewHolder.lineSeparator.setVisibility(View.GONE);
                } else {
                    viewHolder.lineSeparator.setVisibility(View.VISIBLE);
                }
            }
        });
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);


        listView = (ListView) rootView.findViewById(R.id.post_page_listView);
        // Inflated against listView for its layout parameters but not attached; addHeaderView
        // below attaches it.
        View postHeader = inflater.inflate(R.layout.fragment_post_header_frame_container, listView, false);
        if (activity == null) {
            throw new NullPointerException("You must send valid activity");
        }
        PostHeaderFragment innerFragment = new PostHeaderFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("ARGS_ACTIVITY", activity);
        innerFragment.setArguments(fragmentArgs);
        // add header to list view


        if (savedInstanceState == null) {
            // Analytics and the header transaction run only on first creation; after a recreate
            // the fragment manager restores the header fragment itself, and adding it again would
            // stack a second copy.
            Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                    getActivity().getString(R.string.analytics_event_name_screen_single_post));

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.post_header_frame_container, innerFragment)
                    .commit();
        }

        // Header order matters: the post header comes first, then the loading row, and
        // notifyUriChanged later removes only the loading row.
        listView.addHeaderView(postHeader);

        loaderView2 = inflater.inflate(R.layout.component_post_page_loader, listView, false);
        View loader = loaderView2.findViewById(R.id.post_loader_progress_bar);

        int existingPadding = loader.getPaddingLeft();


        // The loading row's progress bar is drawn on a post-box background that has no upper or
        // lower line.
        loader.setBackgroundResource(R.drawable.post_box_no_underline_no_upperline);
        listView.addHeaderView(loaderView2);

        // add footer spacer
        // add a spacer to the end of the ListView
        Space spacer = (Space) inflater.inflate(R.layout.component_spacer, null, false);
        float height = rootView.getResources().getDimension(R.dimen.activities_list_padding);
        spacer.setMinimumHeight((int) height);
        // Both headers and the footer are added before setAdapter, which wraps the adapter so that
        // it accounts for them.
        listView.addFooterView(spacer);


        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onServiceFailure(int errorCode, String errorMessage) {
        // Success and failure both remove the loading row, so the list does not keep a spinner
        // after the fetch ends.
        super.onServiceFailure(errorCode, errorMessage);
        notifyUriChanged();
    }

    @Override
    public void onServiceSuccess(Bundle data) {
        super.onServiceSuccess(data);
        notifyUriChanged();
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The arguments hold ARGS_ACTIVITY only when the fragment was built by newInstance; the
        // fetch intent and getSelectionArgs depend on it.
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }

        activity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY");
    }

    @Override
    protected String getSelection() {
        // Filters comments by the post's activity id from getSelectionArgs; for id 42 the
        // arguments are {"42"}.
        return "comments__ACTIVITY_ID=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(activity.id)};
    }

    /**
     * With no ASC or DESC, SQL orders by comments__DATA_MS ascending, so the smallest value comes
     * first, just under the loading row.
     */
    @Override
    protected String getSortOrder() {
        // Ascending
        return "comments__DATA_MS";
    }

}
