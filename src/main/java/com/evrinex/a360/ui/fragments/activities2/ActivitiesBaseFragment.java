/*
 * Base list fragment for activity feeds read from ActivityEntity content and sorted newest first
 * by sort_time_ms. Subclasses supply the fetch intent, selection and selection arguments. It maps
 * activity type codes to renderers that share one navigator and gives the map to
 * ActivityCardAdapter, which picks a renderer per row from the "activity__type" column. The list
 * view is found in onViewCreated and receives the inherited adapter in onActivityCreated. An empty
 * feed shows upload actions and logs its appearance event once, and that flag survives saved
 * state.
 */
package com.evrinex.a360.ui.fragments.activities2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.AppActions;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.base.EmptyStateFragment;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.a360.ui.fragments.activities.DummyActRenderer;
import com.evrinex.a360.ui.fragments.activities.EventActRenderer;
import com.evrinex.a360.ui.fragments.activities.FileActRenderer;
import com.evrinex.a360.ui.fragments.activities.LinkActRenderer;
import com.evrinex.a360.ui.fragments.activities.MessageActRenderer;
import com.evrinex.a360.ui.fragments.activities.MultiFileActivityRenderer;
import com.evrinex.a360.ui.fragments.activities.UpdateActivityRenderer;
import com.evrinex.a360.ui.fragments.activities.WikiActivityRenderer;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivitiesBaseFragment extends EmptyStateFragment {
    /**
     * Set in onAttach; the default navigator launches screens from this activity.
     */
    private Activity activity;
    private ListView listView;
    /**
     * Built on the first createAdapter call and reused afterwards, so the renderers and their
     * navigator are created once.
     */
    private Map<Integer, ItemBinder> viewTypes;
    /**
     * Whether the empty-state appearance event was already logged; saved and restored under
     * "SAVED_INSTANCE_CTA_SHOWN" so recreation does not log it again.
     */
    private boolean ctaShown;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_activites_main_list;
    }

    @Override
    protected final boolean shouldShowRetry() {
        return true;
    }

    @Override
    protected final EmptyStateConfig createEmptyState() {
        // A non-null superclass config is used as is; otherwise the fallback offers two actions,
        // upload now and how to upload, and each one tracks its click before running.
        EmptyStateConfig emptyState = super.createEmptyState();
        if (emptyState == null) {
            emptyState = new EmptyStateConfig(this, R.drawable.no_activity,
                        R.string.nodata_activites_grid_empty,
                        R.string.nodata_activites_grid_empty_guidance,
                        R.string.uploads_no_uploads_upload_now,
                        new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_activity,
                                R.string.analytics_value_cta_action_upload);
                        AppActions.uploadFile(getActivity(), null);
                    }
                }, R.string.uploads_no_uploads_how_do_i_upload,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            AnalyticsHelper.trackEmptyStateCta(getActivity(), R.string.analytics_value_type_no_activity,
                            R.string.analytics_value_cta_action_how_to_upload);
                            AppActions.openHowToUpload(getActivity(), R.string.analytics_value_source_no_activity_cta,
                    false);
                    }
                }, true);
        }
        return emptyState;
    }

    @Override
    protected final void showEmptyState() {
        super.showEmptyState();
        // Logged only while online and only once; an empty state shown offline leaves the flag
        // false, so a later online showing is still logged.
        if (!ctaShown && (HttpRequests.isNetworkConnected(getActivity()))) {
            AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_activity);
            ctaShown = true;
        }

    }

    @Override
    public final A360SwipeRefresh getSwipeRefresh() {
        // Needs getView() to be non-null, so this works only after the view exists.
        return (A360SwipeRefresh) getView().findViewById(R.id.activities_swipe_container);
    }

    @Override
    protected final int getDefaultImageResId() {
        return R.drawable.no_activity;
    }

    @Override
    protected final AbsListView createListView() {
        // Returns the field set in onViewCreated, so this is null if called earlier.
        return this.listView;
    }

    /**
     * The default navigator has an empty source id; ProjectActivitiesFragment overrides this to
     * pass its project id.
     */
    protected ActivityNavigator createNavigator() {
        return new ActivityNavigator(this.activity, "");
    }

    @Override
    protected final Uri getContentUri() {
        return ActivityEntity.CONTENT_URI;
    }

    @Override
    protected final BindingCursorAdapter createAdapter() {
        if (this.viewTypes == null) {
            ActivityNavigator navigator = createNavigator();
            this.viewTypes = new HashMap<Integer, ItemBinder>();
            // Keys are the numeric type codes; ActivityCardAdapter's body-layout switch uses the
            // same codes 0 to 6.
            this.viewTypes.put(Integer.valueOf("3"), new EventActRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("2"), new FileActRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("1"), new LinkActRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("0"), new MessageActRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("4"), new UpdateActivityRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("5"), new WikiActivityRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("6"), new MultiFileActivityRenderer(navigator));
            this.viewTypes.put(Integer.valueOf("99"), new DummyActRenderer(navigator));
        }
        // The adapter reads each row's "activity__type" value to choose the binder from this map.
        return new ActivityCardAdapter(this.getActivity(), "activity__type", this.viewTypes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view was found in onViewCreated, which runs before this callback, so it is
        // non-null here.
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The flag is restored only when the key is present; otherwise it keeps its default of
        // false.
        if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_INSTANCE_CTA_SHOWN")) {
            ctaShown = savedInstanceState.getBoolean("SAVED_INSTANCE_CTA_SHOWN");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SAVED_INSTANCE_CTA_SHOWN", ctaShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.data_list_activites);
    }

    @Override
    protected String getSortOrder() {
        // Newest activity first.
        return "sort_time_ms DESC";
    }
}
