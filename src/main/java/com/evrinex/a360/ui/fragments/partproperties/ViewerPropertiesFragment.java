/*
 * Shows the properties of a part identified by a string id, looked up through the hosting activity
 * when it implements DocumentProvider. setSelectedPart stores the id and reloads through the base
 * loadProperties. The id is kept in the saved state across recreation.
 */
package com.evrinex.a360.ui.fragments.partproperties;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.ui.activities.viewer.DocumentProvider;

public final class ViewerPropertiesFragment extends AbstractPropertiesFragment {

    private static final String SAVED_INSTANCE_IS_SELECTED_PART = "SAVED_INSTANCE_IS_SELECTED_PART";

    private String selectedPartId;

    public static ViewerPropertiesFragment newInstance() {
        return new ViewerPropertiesFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            selectedPartId = savedInstanceState.getString(SAVED_INSTANCE_IS_SELECTED_PART);
        }

        return layout;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_INSTANCE_IS_SELECTED_PART, selectedPartId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads at once; before the view exists, the base loadProperties does nothing.
     */
    public final void setSelectedPart(String partId) {
        selectedPartId = partId;
        loadProperties();
    }

    @Override
    protected final PropertiesSection getPartProperties() {
        // A null or empty id, a detached fragment, or a host that is not a DocumentProvider all
        // yield null, which the base shows as the select-part message.
        if(selectedPartId != null && !selectedPartId.isEmpty() && getActivity() != null && getActivity() instanceof DocumentProvider) {
            return  ((DocumentProvider)getActivity()).findDocument(selectedPartId);
        } else {
            return null;
        }
    }
}
