/*
 * Shows the connect screen. The layout is inflated through BaseFragment, and the recycler view
 * gets a single-column grid filled by a ConnectAdapter built for the host activity. The
 * screen-view analytics event is logged only on a fresh create, not when the fragment is rebuilt
 * from saved state.
 */
package com.evrinex.a360.ui.fragments.connect;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.fragment.BaseFragment;

public final class ConnectFragment extends BaseFragment {

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_connect;
    }

    @Override
    public int getTitleResId() {
        return R.string.component_tabswitcher_tab_item_cloud_storage;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the screen was already
        // counted.
        if (null == savedInstanceState) {
            Analytics.logEvent(this.getActivity(), TrackingMode.MODE_ONE,
                    getString(R.string.analytics_event_name_screen_connect));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_connect_recycler_view);
        // A span count of 1 lays the sources out as one vertical column.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is built each time the view is created, so the provider list and installed
        // state are worked out again.
        adapter = new ConnectAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        return view;
    }
}
