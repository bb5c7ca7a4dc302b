/*
 * Lists hubs from the HubEntity content URI through a single-type cursor adapter. The adapter's
 * HubEntityBinder reports row clicks back to this fragment as the HubSelectionListener. Each click
 * goes on to the host activity, captured in onAttach and dropped in onDetach. It arrives as a
 * select while IntentAccessor has pending requests, and otherwise as a switch that is logged to
 * analytics first.
 */
package com.evrinex.a360.ui.fragments.hubs;

import com.evrinex.helpers.model.entities.BaseEntity;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.view.fragment.SingleEntityFragment;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.SingleTypeCursorAdapter;
import com.evrinex.sdk.model.entities.HubEntity;

public final class HubsListFragment extends SingleEntityFragment<BaseEntity> implements HubSelectionListener {
    
    /**
     * Stays null when the attaching activity does not implement HubSwitchListener, and again after
     * onDetach. onHubSelected calls it without a null check.
     */
    HubSwitchListener listener;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_hubs_list_view;
    }

    @Override
    protected final Intent createFetchIntent(boolean forceSync) {
        // Returns null whatever forceSync is, so no fetch intent is built for this list.
        return null;
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    public final void onHubSelected(HubEntity hubEntity) {
        // With pending requests the hub is passed on as a selection and nothing is logged.
        // Otherwise the switch event is logged before the host is told to switch.
        if (IntentAccessor.hasPendingRequests()) {
            listener.onHubSelect(hubEntity);
        } else {
            Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_hubs_switch));
            listener.onHubSwitch(hubEntity);
        }
    }

    @Override
    protected final Uri getContentUri() {
        return HubEntity.CONTENT_URI;
    }

    @Override
    protected final BindingCursorAdapter createAdapter() {
        // Passing this fragment to the binder closes the loop from row click to onHubSelected.
        SingleTypeCursorAdapter adapter = new SingleTypeCursorAdapter(getActivity(), new HubEntityBinder(this));
        return adapter;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is swallowed, leaving listener null rather than failing the attach.
        try {
            listener = (HubSwitchListener) activity;
        } catch (ClassCastException ignored) {}
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited adapter is attached to the hubs_list ListView in the layout named by
        // getLayoutResId.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((ListView) rootView.findViewById(R.id.hubs_list)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }
}
