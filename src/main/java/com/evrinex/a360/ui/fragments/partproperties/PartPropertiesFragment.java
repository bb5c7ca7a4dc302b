/*
 * Shows the properties of the part tapped in the viewer, reading that part's row from
 * LmvPartEntity.CONTENT_URI through a cursor loader with id 0. Viewer events arrive on the
 * LmvFragment event bus, registered in onCreate and unregistered in onDestroy. A part tap stores
 * the id, asks for that part's properties to be processed and restarts the loader. onLoadFinished
 * parses the row's properties JSON into categories for the adapter. Otherwise it falls back to the
 * loader or a message chosen from partsReady, the selected id and the row's priority. Only the
 * first selected id is ever queried.
 */
package com.evrinex.a360.ui.fragments.partproperties;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.PartPropertiesAdapter;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.model.PartPropertiesData;
import com.evrinex.lmv.model.PartPropertyData;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Shows the properties of the part selected in the viewer and implements the loader callbacks
 * that read the part from the parts content provider.
 */
public final class PartPropertiesFragment extends AbstractPropertiesFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Only index 0 is queried or processed. null, an empty array and an id of 0 all count as no
     * selection.
     */
    private long[] selectedPartIds;

    /**
     * Public and set from outside. While false, an empty cursor shows the loader instead of a
     * message.
     */
    public boolean partsReady = false;

    /**
     * The message ends up in the arguments, where the base onCreateView shows it in place of the
     * properties.
     */
    public static PartPropertiesFragment newErrorInstance(String message) {

        final PartPropertiesFragment fragment = new PartPropertiesFragment();

        // Supply error as parameters as an argument.
        final Bundle args = new Bundle();
        args.putString("ARGS_ERROR_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    public static PartPropertiesFragment newInstance() {
        return new PartPropertiesFragment();
    }

    /**
     * With no activity or no selection, the selection "1 = 2" never matches, so the loader still
     * delivers an empty cursor. Example: for ids {42}, the query is "_id =? " with argument "42".
     */
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (getActivity() == null || selectedPartIds == null || selectedPartIds.length <= 0) {
            return new CursorLoader(getActivity(), LmvPartEntity.CONTENT_URI, null, "1 = 2", null, null);
        }
        return new CursorLoader(getActivity(), LmvPartEntity.CONTENT_URI, null, "_id =? ", new String[]{String.valueOf(selectedPartIds[0])}, null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The callbacks are implemented raw, hence the cast from Object.
        final Cursor properties = (Cursor) data;

        // The view has been invisible since onActivityCreated and is revealed at the first result.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }

        if (properties == null || properties.getCount() == 0) {
            if(!partsReady) {
                showLoader();
            } else {
                // Once parts are ready, an empty result is a select-part case when there is no
                // usable id. Otherwise the part exists in the selection but has no row.
                if(selectedPartIds == null || selectedPartIds.length == 0 || selectedPartIds[0] == 0) {
                    showSelectPartMessage();
                } else {
                    showEmptyMessage(R.string.properties_list_no_properties_message);
                }
            }
            return;
        }

        // Only the first row is read; the query matches by _id.
        properties.moveToFirst();

        final LmvPartEntity partEntity = BaseEntity.createFromCursor(LmvPartEntity.class, properties);

        // Stored JSON takes precedence, and the priority codes are checked only when it is null.
        if( partEntity.propertiesJson != null) {
            PartPropertiesData truePartPropertiesData;

            try {
                // On a parse failure the method returns and leaves whatever state was already
                // shown.
                truePartPropertiesData = AppUtils.fromJson(partEntity.propertiesJson, PartPropertiesData.class);
            } catch (IOException e) {
                // TODO: handle exception properly
                e.printStackTrace();
                return;
            }

            // group the parsed properties by category for the adapter
            LinkedHashMap<String,LinkedHashMap<String,String>> categories = new LinkedHashMap<>();
            // Example: (c="Size", k="Width", v=10), (c="Size", k="Height", v=5), (c="Material",
            // k="Name", v="Steel") become Size{Width=10, Height=5} and Material{Name=Steel}, in
            // first-seen order. A repeated key within a category overwrites the value but keeps
            // its first position. A null v becomes the text "null".
            for(PartPropertyData propertyData : truePartPropertiesData) {
                LinkedHashMap<String, String> category = categories.get(propertyData.c);
                if( category == null) {
                    category = new LinkedHashMap<>();
                    categories.put(propertyData.c, category);
                }
                category.put(propertyData.k, String.valueOf(propertyData.v));
            }

            adapter = new PartPropertiesAdapter(categories);
            propertiesList.setAdapter(adapter);
            propertiesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            showList();

        } else if(partEntity.priority == LmvPartEntity.PartPropertiesPriority.TooManyProperties.getCode()) {
            showEmptyMessage(R.string.parts_list_too_many_properties_message);
        } else if(partEntity.priority == LmvPartEntity.PartPropertiesPriority.NotProcessed.getCode()) {
            // An unprocessed part shows the loader and asks for this part's properties to be
            // processed.
            showLoader();
            if(getActivity() != null) {
                // The content resolver is held weakly for the async call.
                LmvPartEntity.setPriorityAsync(new WeakReference<>(getActivity().getContentResolver()), partEntity.id);
            }
        } else {
            showEmptyMessage(R.string.properties_list_no_properties_message);
        }
    }

    /**
     * Without an attached activity the ids are only stored. onCreateView later requests processing
     * and starts the loader with them.
     */
    public final void setSelectedParts(long[] partsIds) {
        selectedPartIds = partsIds;

        if(getActivity() != null && getActivity().getSupportLoaderManager() != null ) {
            requestPropertiesProcessing();
            // restartLoader, unlike initLoader, drops the previous query so the new id is used.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * The adapter gets its own map built from the row, so no cursor reference remains to release.
     */
    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * Replaces the base version, which the base onCreateView calls. Data comes only from the
     * loader here, never from getPartProperties.
     */
    @Override
    public final void loadProperties() {
        if(getActivity() != null && getActivity().getSupportLoaderManager() != null ) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected final PropertiesSection getPartProperties() {
        // Not consulted, since the base loadProperties that calls it is overridden.
        return null;
    }

    @Override
    protected final void showSelectPartMessage() {
        // Clearing the selection means later empty results and saved state both treat it as no
        // selection.
        selectedPartIds = null;
        super.showSelectPartMessage();
    }

    /**
     * Requests processing for the first selected part only, and only when an activity is attached.
     */
    public final void requestPropertiesProcessing() {
        if(getActivity() != null && selectedPartIds != null && selectedPartIds.length > 0) {
            LmvPartEntity.setPriorityAsync(new WeakReference<>(getActivity().getContentResolver()), selectedPartIds[0]);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden until onLoadFinished makes it visible, so no stale state shows before the first
        // result.
        getView().setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, so events can arrive without a view. The
        // methods they reach guard on the activity or on propertiesList.
        LmvFragment.getEventBus().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restored before super.onCreateView, because that call runs loadProperties, and
            // requestPropertiesProcessing below uses the ids.
            selectedPartIds = (long[]) savedInstanceState.getSerializable("SAVED_INSTANCE_IS_SELECTED_PARTS");
            partsReady = savedInstanceState.getBoolean("SAVED_INSTANCE_PARTS_READY", false);
        }

        // This code only for init fragment, layout hide at onActivityCreated()
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        requestPropertiesProcessing();
        // initLoader reconnects to an existing loader with id 0 after recreation instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);

        return layout;
    }

    @Override
    public final void onDestroy() {
        LmvFragment.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus callback for a location tapped from the viewer. Handles tapping on an empty
     * space in the Viewer, which will clean up the current part properties shown.
     */
    @Subscribe
    public final void onLocationTouched(LmvInteractions.InteractionEvent event) {
        switch (event.action) {
            case locationTapped:
                // Only a tap that hit no part clears the panel. Taps on parts come through
                // onPartSelected.
                if (event.partIds.length == 0) {
                    showSelectPartMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus callback for a Part selected from the Viewer. Loads the properties of the
     * tapped part.
     *
     * @param event the event containing the clicked part id.
     */
    @Subscribe
    public final void onPartSelected(LmvViewerBus.PartInteractionEvent event) {
        switch (event.action) {
            case PartTapped: {
                new StringBuilder().append("onPartInteractionsFromViewer ").append(event.partId);
                // Each tap replaces the selection with exactly that one part.
                setSelectedParts(new long[]{event.partId});
            }
            break;
            default:
                break;
        }
    }

    /**
     * EventBus callback for a pin selected from the Viewer. If the pin is selected in the Viewer,
     * show the no-part selected message.
     *
     * @param event the event containing the pin selection event.
     */
    @Subscribe
    public final void onPinSelected(LmvViewerBus.PinEvent.FromViewer event) {
        switch (event.action) {
            case PinOnPartSelected: {
                // Selecting a pin on a part shows the select-part message and clears the stored
                // selection.
                showSelectPartMessage();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // An empty or null selection is not saved, so it restores as null, which is treated as no
        // selection.
        if (selectedPartIds != null && selectedPartIds.length > 0 ) {
            outState.putSerializable("SAVED_INSTANCE_IS_SELECTED_PARTS", selectedPartIds);
        }
        outState.putBoolean("SAVED_INSTANCE_PARTS_READY", partsReady);
        super.onSaveInstanceState(outState);
    }
}
