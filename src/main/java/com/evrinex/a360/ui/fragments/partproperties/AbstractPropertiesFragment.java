/*
 * Base fragment that switches one properties layout between three states: a loading view, a list
 * of property categories, and an empty-state title with an image. onCreateView binds the views. It
 * then either shows an error text passed in the arguments under "ARGS_ERROR_MESSAGE", or calls
 * loadProperties. loadProperties asks the subclass's getPartProperties for a PropertiesSection and
 * picks the list, a no-properties message or a select-part message. The view fields are set only
 * in onCreateView, so the show methods need the view to exist first.
 */
package com.evrinex.a360.ui.fragments.partproperties;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.PartPropertiesAdapter;
import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.helpers.view.util.ViewUtils;

/**
 * Subclasses supply the data through getPartProperties and may replace loadProperties entirely.
 */
public abstract class AbstractPropertiesFragment extends BaseFragment {

    protected View loaderView;

    protected TextView emptyStateTitle;

    protected SmoothScrollRecyclerView propertiesList;

    /**
     * Replaced with a new adapter on every successful load rather than updated in place.
     */
    PartPropertiesAdapter adapter;

    protected ImageView emptyStateImage;

    private View emptyStateContainer;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_viewer_layout_property;
    }

    @Override
    public final int getTargetViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    /**
     * The image is shown only when isViewVisible holds, meaning the fragment is added and
     * ViewUtils reports portrait or tablet. Otherwise only the title appears.
     */
    private void showEmptyState() {
        propertiesList.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(isViewVisible() ? View.VISIBLE : View.GONE);
        emptyStateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The text is set before the state switch, so the message is already in place when the title
     * becomes visible.
     */
    protected final void showEmptyMessage(int stringResourceId) {
        emptyStateTitle.setText(stringResourceId);
        showEmptyState();
    }

    /**
     * Each show method sets all five views, so exactly one of loader, list or empty state is
     * visible after any call.
     */
    protected final void showLoader() {
        propertiesList.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    protected final void showList() {
        propertiesList.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: a section with at least one category fills the list, a section with null or
     * empty categories shows the no-properties message, and a null section shows the select-part
     * message.
     */
    public void loadProperties() {

        // An error message passed in the arguments is shown instead of the properties.
        if (getArguments() != null && getArguments().containsKey("ARGS_ERROR_MESSAGE")) {
            return;
        }

        // propertiesList is null until onCreateView runs, so a call made before the view exists
        // does nothing.
        if (propertiesList != null) {
            PropertiesSection truePartProperties = getPartProperties();

            if(truePartProperties != null) {
                if(truePartProperties.categories != null && truePartProperties.categories.size() > 0) {
                    adapter = new PartPropertiesAdapter(truePartProperties.categories);

                    propertiesList.setVisibility(View.VISIBLE);
                    propertiesList.setAdapter(adapter);
                    // The layout manager is set again on each load along with the new adapter.
                    propertiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                    emptyStateTitle.setVisibility(View.GONE);
                    emptyStateImage.setVisibility(View.GONE);
                    loaderView.setVisibility(View.GONE);
                } else {
                    loaderView.setVisibility(View.GONE);
                    showEmptyMessage(R.string.properties_list_no_properties_message);
                }
            } else {
                loaderView.setVisibility(View.GONE);
                showSelectPartMessage();
            }
        }

    }

    /**
     * Returning null means nothing is selected. Returning a section with no categories means the
     * selection has no properties.
     */
    protected abstract PropertiesSection getPartProperties();

    protected void showSelectPartMessage() {
        if (propertiesList != null) {
            showEmptyMessage(R.string.properties_list_please_select_part);
        }
    }

    @Override
    public final boolean isViewVisible() {
        // Used both for the empty-state image here and as a BaseFragment override.
        return isAdded() && ViewUtils.isPortraitOrTablet(getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null && getActivity() != null) {
            // Rotating re-evaluates whether the empty-state image should show, since isViewVisible
            // depends on the current orientation.
            ViewUtils.updateVisibility(getResources(), newConfig, getView().findViewById(R.id.fragment_empty_state_image_view));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        loaderView = layout.findViewById(R.id.fragment_viewer_part_properties_loader);
        emptyStateTitle = (TextView) layout.findViewById(R.id.fragment_empty_state_title);
        propertiesList = (SmoothScrollRecyclerView) layout.findViewById(R.id.fragment_viewer_properties_list);
        emptyStateImage = (ImageView) layout.findViewById(R.id.fragment_empty_state_image_view);
        // The drawable is set once here, so every empty state shows the same image.
        emptyStateImage.setImageResource(R.drawable.no_viewer_properties);

        emptyStateContainer = layout.findViewById(R.id.fragment_empty_state_main_container);
        // Starts hidden so nothing flashes before the first state is chosen below.
        if (emptyStateContainer != null) {
            emptyStateContainer.setVisibility(View.GONE);
        }

        // An error text in the arguments wins over loading: it is shown as the empty-state title
        // and loadProperties is skipped.
        if (getArguments() != null && getArguments().getString("ARGS_ERROR_MESSAGE") != null) {
            String errorMessage = getArguments().getString("ARGS_ERROR_MESSAGE");
            emptyStateTitle.setText(errorMessage);
            showEmptyState();
        } else {
            loadProperties();
        }

        return layout;
    }

}
