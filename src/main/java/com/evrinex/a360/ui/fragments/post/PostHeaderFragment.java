/*
 * Renders the header of a single post inside the post layout: the activity's body, its action
 * buttons and comments footer, and the window title. initialize reads the activity from the
 * arguments, and onCreateView picks a body layout and a renderer from the activity's entity type
 * and binds them once. The data-fragment machinery then queries the activity row by id through the
 * fetch intent, the selection and the content URI. When that row arrives, onLoadFinished rebuilds
 * the activity from the cursor and refreshes only the comments count in the holder that is already
 * bound.
 */
package com.evrinex.a360.ui.fragments.post;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityNavigator;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activities.ActivityRenderer;
import com.evrinex.a360.ui.fragments.activities.EventActRenderer;
import com.evrinex.a360.ui.fragments.activities.FileActRenderer;
import com.evrinex.a360.ui.fragments.activities.LinkActRenderer;
import com.evrinex.a360.ui.fragments.activities.MessageActRenderer;
import com.evrinex.a360.ui.fragments.activities.MultiFileActivityRenderer;
import com.evrinex.a360.ui.fragments.activities.UpdateActivityRenderer;
import com.evrinex.a360.ui.fragments.activities.WikiActivityRenderer;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.fragment.BaseDataFragment;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.service.content.activity.ActivitiesService;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.DummyAct;
import com.evrinex.sdk.model.entities.activity.EventAct;
import com.evrinex.sdk.model.entities.activity.FileAct;
import com.evrinex.sdk.model.entities.activity.LinkAct;
import com.evrinex.sdk.model.entities.activity.MessageAct;

public final class PostHeaderFragment extends BaseDataFragment<BaseEntity> {

    /**
     * Set by initialize from ARGS_ACTIVITY and replaced by the reloaded entity in onLoadFinished;
     * onCreateView, getSelectionArgs and onLoadFinished all dereference it.
     */
    private ActivityEntity activity;
    /**
     * Chosen per entity type in onCreateView; it supplies the holder class and binds the activity
     * into the root view.
     */
    private ItemBinder renderer;

    private ActivityHolder holder;

    private LinearLayout wrapper; // the main linear layout of the post page



    @Override
    public int getLayoutResId() {
        return R.layout.fragment_post_header;
    }


    @Override
    protected Intent createFetchIntent(boolean forceRefresh) {

        // With no activity there is nothing to fetch, so no intent is returned.
        if (activity == null) {
            return null;
        }


        return ActivitiesService.createSingleActivityIntent(getActivity(), activity);
    }


    // The activity is already bound in onCreateView, nothing to do here
    @Override
    protected void onEntityLoaded(Cursor cursor, BaseEntity entity) {
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        if (cursor != null && cursor.moveToFirst()) {
            // Only the first row is read, and activity.getClass() rebuilds it as the same concrete
            // subtype that was passed in; for example, a FileAct stays a FileAct.
            activity = BaseEntity.createFromCursor(activity.getClass(), cursor);

            // Update the comments count
            ActivityRenderer.setCommentsCount(holder, getActivity(), activity);
        }

    }

    @Override
    protected Class getEntityClass() {

        // Reads the argument directly rather than the field, and falls back to DummyAct when the
        // key is absent or maps to null.
        if (getArguments() != null && getArguments().containsKey("ARGS_ACTIVITY")) {
            ActivityEntity argActivity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY");
            if (argActivity != null) {
                return argActivity.getClass();
            }
        }

        // fallback when no activity was passed
        return DummyAct.class;
    }

    @Override
    protected Uri getContentUri() {
        return ActivityEntity.CONTENT_URI;
    }

    private void setTitleOrResource(String title, int resource) {
        setTitleOrText(title, getString(resource));
    }

    /**
     * A null or empty title falls back to the alternative text; setTitleOrResource resolves a
     * string resource first and then does the same.
     */
    private void setTitleOrText(String title, String alternativeText) {
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        } else {
            getActivity().setTitle(alternativeText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // add a spacer to the top of the post
        Space spacer = (Space) inflater.inflate(R.layout.component_spacer, null, false);
        float height = rootView.getResources().getDimension(R.dimen.activities_list_padding);

        spacer.setMinimumHeight((int) height);

        // the main layout
        wrapper = (LinearLayout) rootView.findViewById(R.id.wrapper_post_page_main_linear_layout);


        wrapper.addView(spacer);


        View headerLayout = inflater.inflate(R.layout.activities_combined_single_post, wrapper, false);
        wrapper.addView(headerLayout);


        // Looked up after the header layout is added to the wrapper, so the search covers views
        // inside it; the body and footers are appended here.
        LinearLayout mainPost = (LinearLayout) rootView.findViewById(R.id.activities_post_main_layout);
        mainPost.setBackgroundResource(R.drawable.post_box);


        String entityType = activity.getEntityType();

        int resourceId = -1;
        ActivityNavigator navigator = new ActivityNavigator(getActivity(), "");
        // Entity types "0" to "6" each set a title, a body layout and a renderer; types "2" and
        // "6" fall back to the first file's name when the subject is empty, while types "4" and
        // "5" use a fixed title.
        switch (entityType) {
            case "0":
                setTitleOrText(((MessageAct) activity).subject, getString(R.string.activity_type_message));
                resourceId = R.layout.activities_post_body_0_message;
                renderer = new MessageActRenderer(navigator);
                break;
            case "1":
                setTitleOrText(((LinkAct) activity).subject, getString(R.string.activity_type_link));
                resourceId = R.layout.activities_post_body_1_link;
                renderer = new LinkActRenderer(navigator);
                break;
            case "2":
                setTitleOrText(((FileAct) activity).subject, ((FileAct) activity).files.get(0).name);
                resourceId = R.layout.activities_post_body_2_file;
                renderer = new FileActRenderer(navigator);
                break;
            case "3":
                setTitleOrResource(((EventAct) activity).subject, R.string.activity_type_event);
                resourceId = R.layout.activities_post_body_3_event;
                renderer = new EventActRenderer(navigator);
                break;
            case "4":
                getActivity().setTitle(getString(R.string.info_panel_overview_action_update));
                resourceId = R.layout.activities_post_body_4_update;
                renderer = new UpdateActivityRenderer(navigator);
                break;
            case "5":
                getActivity().setTitle(getString(R.string.activity_type_wiki));
                resourceId = R.layout.activities_post_body_5_wiki;
                renderer = new WikiActivityRenderer(navigator);
                break;
            case "6":
                setTitleOrText(((FileAct) activity).subject, ((FileAct) activity).files.get(0).name);
                resourceId = R.layout.activities_post_body_6_multi_file;
                renderer = new MultiFileActivityRenderer(navigator);
                break;

        }


        View element = inflater.inflate(resourceId, null, false);
        boolean isFile = entityType.equals("2");

        // Only type "2" gets padding, one scaled-density unit in pixels; with a scaledDensity of
        // 2.625 the cast gives 2 pixels on every side.
        if (isFile) {
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            int padding = (int) scaledDensity;
            element.setPadding(padding, padding, padding, padding);
        }

        mainPost.addView(element);


        // Type "4" gets neither the footer buttons nor the comments footer.
        if (!entityType.equals("4")) {

            View footerButtons = inflater.inflate(R.layout.activities_post_footer_action_buttons, null, false);
            mainPost.addView(footerButtons);

            View footer = inflater.inflate(R.layout.activities_post_footer_comments_list, null, false);
            mainPost.addView(footer);

        }


        // The holder is built from the renderer's holder class over the whole root view, reset
        // through recycle, then bound with a null cursor because the item comes from the arguments
        // rather than a list; onLoadFinished later reuses this holder.
        holder = (ActivityHolder) ViewHolderInjector.createHolder(renderer.getHolderClass(), rootView);
        ((ActivityRenderer) renderer).recycle(holder);
        renderer.bindItem(rootView, rootView.getContext(), null, activity, holder);


        // disable click events
        mainPost.setOnClickListener(null);


        return rootView;
    }


    @Override
    protected void initialize() {
        super.initialize();
        if (getArguments() == null) {
            throw new IllegalArgumentException("You must access this fragment with 'newInstance' method");
        }

        activity = (ActivityEntity) getArguments().getSerializable("ARGS_ACTIVITY");
    }

    @Override
    protected String getSelection() {
        // Matches the activity row by its _id, with the value supplied by getSelectionArgs.
        return "_id" + "=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{String.valueOf(activity.id)};
    }

}
