/*
 * Shows the model's part tree as a list built from part rows queried through the activity's
 * ContentResolver, and keeps that list in step with the 3D viewer through an Otto event bus. Root
 * parts load into the parts list when showParts runs. expandAndSelectPart walks a part's ancestor
 * chain from getPartsByCategory, splices each ancestor's children into the adapter's flat list,
 * selects the part and scrolls to it after a delay. Visibility toggles are kept per id in
 * visibilityMap and posted as visibility events, and isolation picks from the list are posted as
 * isolation events; isolation and visibility events that this list posted itself are ignored when
 * they come back. The views must be bound in onCreateView before showParts or showErrorMessage
 * run, and the bus subscription lasts from onCreate to onDestroy.
 */
package com.evrinex.a360.ui.fragments.partproperties;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.DocumentProvider;
import com.evrinex.a360.ui.activities.viewer.EntityClickListener;
import com.evrinex.a360.ui.activities.viewer.PartSelectionListener;
import com.evrinex.a360.ui.activities.viewer.PartTreeAdapter;
import com.evrinex.a360.ui.activities.viewer.PartVisibilityController;
import com.evrinex.a360.ui.activities.viewer.PartsProvider;
import com.evrinex.a360.ui.activities.viewer.ViewerRefreshListener;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.components.SmoothScrollRecyclerView;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.view.fragment.BaseFragment;
import com.evrinex.helpers.view.util.ViewUtils;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the PartsProvider and the PartVisibilityController handed to its own
 * PartTreeAdapter, so the adapter calls back here to load children, resolve ancestor chains and
 * toggle visibility.
 */
public final class PartsFragment extends BaseFragment implements PartsProvider, PartVisibilityController {
    PartTreeAdapter partsAdapter;

    SmoothScrollRecyclerView recyclerView;

    /**
     * Saved in onSaveInstanceState and read back in both onCreate and onCreateView; when true,
     * onCreateView calls showParts instead of showing a saved error.
     */
    public boolean partsReady = false;

    private static String TAG = "PartsFragment";

    private static final String SAVED_INSTANCE_STATE_ERROR_MESSAGE = "SAVED_INSTANCE_STATE_ERROR_MESSAGE";
    private static final String SAVED_INSTANCE_STATE_PARTS_READY = "SAVED_INSTANCE_STATE_PARTS_READY";
    private static final String SAVED_INSTANCE_STATE_VISIBILITY_MAP = "SAVED_INSTANCE_STATE_VISIBILITY_MAP";

    private static final String ARGS_ERROR_MESSAGE = "ARGS_ERROR_MESSAGE";

    private View emptyStateContainer;
    private View partsContainer;
    private View loaderView;
    private View showAllButton;
    private TextView emptyStateTitle;

    private EntityClickListener viewerHandler;
    /**
     * Per-part flag keyed by id: HidePart events and the restored selection state write false,
     * ShowPart events and the show-all button write true, and isHidden stores true for an id it
     * has not seen yet.
     */
    HashMap<Long, Boolean> visibilityMap;
    /**
     * Held weakly, so the fragment does not keep the viewer state alive; getSelectionState returns
     * null once the state is gone or when it was never set.
     */
    public WeakReference<ViewerState<Long, Integer>> selectionRef = null;

    /**
     * Last text passed to showErrorMessage; it is saved across recreation and shown again in
     * onCreateView when partsReady is false.
     */
    private String errorMessage;

    LmvPartEntity isolatedEntity;

    private DocumentProvider panelListener;

    /**
     * Passed to the adapter; picks are posted with origin PartsList, which PartIsolationEvent
     * below ignores, so the list does not apply its own isolation a second time.
     */
    PartSelectionListener isolationListener = new PartSelectionListener() {
        @Override
        public void onSelectionCleared() {
            // partsHost is set only when the activity implements ViewerRefreshListener, so this is
            // skipped otherwise.
            if (partsHost != null) {
                partsHost.refresh();
            }
        }

        @Override
        public void onPartSelected(LmvPartEntity partEntity) {
            isolatedEntity = partEntity;
            LmvInteractions.PartIsolationEvent.postIsolationEvent(EventOrigin.PartsList, new long[] {partEntity.id});
        }

        @Override
        public void onIsolationCleared() {
            isolatedEntity = null;
            LmvInteractions.PartIsolationEvent.postClearIsolation(EventOrigin.PartsList);
        }
    };

    public static PartsFragment newInstance(final String errorMsg,
                                            final ViewerState<Long, Integer> viewerSelectionState) {
        final PartsFragment fragment = new PartsFragment();
        fragment.selectionRef = new WeakReference<ViewerState<Long, Integer>>(viewerSelectionState);
        if (fragment.visibilityMap == null && fragment.getActivity() != null) {
            fragment.showParts();
        }
        // The error message travels in the arguments and is read back in onCreateView and
        // selectParts.
        final Bundle bundle = new Bundle();
        bundle.putString(ARGS_ERROR_MESSAGE, errorMsg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Isolates the parts with the given ids in the adapter, then expands and selects the first one.
     * 
     * @param ids selectionIds
     */
    private void filterPartsByIds(final long[] ids) {
        // Does nothing until onCreateView has built the adapter. The nested loop matches each id
        // against every row of the adapter's flat list, so an id listed twice is added twice; ids
        // must hold at least one entry, because the first one is read afterwards for
        // expandAndSelectPart.
        if (partsAdapter != null) {
            partsAdapter.clearIsolatedParts();
            partsAdapter.clearSelection();

            // A fresh list replaces the previous isolation before isolateSelected applies it.
            partsAdapter.isolatedParts = new ArrayList<LmvPartEntity>();

            for (final long id : ids) {
                for (final LmvPartEntity entity : partsAdapter.parts) {
                    if (entity.id == id) {
                        partsAdapter.isolatedParts.add(entity);
                    }
                }
            }

            partsAdapter.isolateSelected();
            partsAdapter.notifyDataSetChanged();
            expandAndSelectPart(ids[0]);
        }
    }

    /**
     * Root-level parts, which are rows with a null parent_id, filled by addPart(null) and handed
     * to the adapter in onCreateView.
     */
    private ArrayList<LmvPartEntity> parts = new ArrayList<LmvPartEntity>();

    private long[] selectedPartIds = null;

    ViewerRefreshListener partsHost;


    public static PartsFragment newEmptyInstance() {
        return new PartsFragment();
    }

    /**
     * Looks up one row by _id and builds a part from the cursor's last row. It returns null for a
     * null or empty id, when no activity or resolver is available, or when the query finds
     * nothing.
     */
    private LmvPartEntity queryPartById(final String partId) {
        LmvPartEntity result = null;
        if (partId != null
            && !TextUtils.isEmpty(partId)
            && getActivity() != null
            && getActivity().getContentResolver() != null) {
            final Cursor cursor = getActivity().getContentResolver().
            query(LmvPartEntity.CONTENT_URI, null, "_id = ? ", new String[] {partId}, null);
            if (cursor != null && cursor.moveToLast()) {
                result = LmvPartEntity.createFromCursor(LmvPartEntity.class, cursor);
            }
        }
        return result;
    }

    private void expandAndSelectPart(final long partId) {

        // Scroll target: it stays -2 when the ancestor chain is empty, becomes -1 when the part
        // has childIds, and otherwise is the index of the selected row, or 0 if no row matches.
        int target = -2;
        if (recyclerView != null && partsAdapter != null) {
            partsAdapter.clearSelection();
            // The list comes back as part, parent, grandparent and so on, keeping only ancestors
            // whose child query returned rows; this local hides the parts field.
            final ArrayList<LmvPartEntity> parts = partsAdapter.partExpander.getPartsByCategory(String.valueOf(partId));
            if (null != parts && parts.size() != 0) {
                final LmvPartEntity head = parts.get(0);
                // A part with childIds set is neither expanded nor selected here; only the scroll
                // with target -1 is posted.
                if (head.childIds != null) {
                    target = -1;
                } else {
                    LmvPartEntity current;
                    LmvPartEntity searchResult;

                    // Walks from the topmost ancestor down to the part, so each parent is already
                    // in the flat list, with its children inserted, before its child is looked
                    // for.
                    for (int p = parts.size() - 1; p >= 0; p--) {
                        current = parts.get(p);

                        for (int i = 0; i < partsAdapter.parts.size(); i++) {
                            searchResult = partsAdapter.parts.get(i);
                            if (current.equals(searchResult)) {
                                // The part itself stays collapsed; only its ancestors are
                                // expanded.
                                if (!head.equals(searchResult)) {
                                    searchResult.expand();
                                }
                                for (final LmvPartEntity entity : current.children) {
                                    if (!partsAdapter.parts.contains(entity)) {
                                        // Each child goes in right after its parent, so children
                                        // land in reverse order: for children A then B the list
                                        // reads parent, B, A.
                                        partsAdapter.parts.add(i + 1, entity);
                                        searchResult.children.add(entity);
                                    }
                                }
                                // Only the first matching row is handled for each ancestor.
                                break;
                            }
                        }
                    }

                    LmvPartEntity searchResult2;
                    target = 0;

                    // Scans the whole list, so if several rows equal the part, the last one is
                    // selected and becomes the scroll target.
                    for (int i = 0; i < partsAdapter.parts.size(); i++) {
                        searchResult2 = partsAdapter.parts.get(i);
                        if (searchResult2.equals(head)) {
                            searchResult2.isSelected = true;
                            partsAdapter.selectedPart = searchResult2;
                            target = i;
                        }
                    }

                    partsAdapter.isolateSelected();
                    partsAdapter.notifyDataSetChanged();
                }
            }

            // Posted with a 500 ms delay on a Handler tied to the calling thread's Looper, so the
            // scroll runs after this call has finished its adapter changes.
            new Handler().postDelayed(new ScrollRunnable(target), 500);
        }

    }

    private ViewerState<Long, Integer> getSelectionState() {
        return selectionRef != null ? selectionRef.get() : null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewer_layout_part;
    }

    /**
     * Builds the chain from the part with this id up to the root, nearest first. It returns an
     * empty list when the part is not found and null when no activity or resolver is available.
     */
    @Override
    public ArrayList<LmvPartEntity> getPartsByCategory(final String id) {
        final ArrayList<LmvPartEntity> result = new ArrayList<LmvPartEntity>();

        LmvPartEntity ancestor = null;
        final LmvPartEntity currentNode = queryPartById(id);

        if (currentNode != null) {
            result.add(currentNode);
            // parentId goes to queryPartById unchanged; a null or empty value gives null, and the
            // loop below then runs once without doing anything.
            ancestor = queryPartById(currentNode.parentId);
        } else {
            return result;
        }

        if (getActivity() != null && getActivity().getContentResolver() != null) {
            final ContentResolver contentResolver = getActivity().getContentResolver();
            do {
                if (ancestor != null) {
                    final Cursor childrenCursor = contentResolver.query(
                        LmvPartEntity.CONTENT_URI,
                        null,
                        "parent_id =? ",
                        new String[]{String.valueOf(ancestor.id)},
                        null
                    );
                    // An ancestor is added to the result, with its children replaced by the query
                    // rows, only when the query returns at least one row; the walk upward
                    // continues either way.
                    if (childrenCursor != null && childrenCursor.moveToNext()) {
                        ancestor.children = BaseApiEntitiesList.fillFromCursor(LmvPartEntity.class, childrenCursor);
                        result.add(ancestor);
                    }
                    ancestor = queryPartById(ancestor.parentId);
                }
            } while (ancestor != null);
        } else {
            return null;
        }


        return result;
    }

    /**
     * With null, loads the root parts into the parts field; with a part, loads that part's
     * children unless it already has some.
     */
    @Override
    public void addPart(final LmvPartEntity part) {
        String selection;
        String[] selectionArgs;
        if (part == null) {
            selection = "parent_id" + " is null ";
            selectionArgs = null;
        } else {
            // Children already present count as loaded, so no query is run.
            if (!part.getChildren().isEmpty()) {
                return;
            } else {
                selection = "parent_id" + " =? ";
                selectionArgs = new String[] {String.valueOf(part.id)};
            }
        }

        if (getActivity() != null && getActivity().getContentResolver() != null) {
            final Cursor partCursor = getActivity().getContentResolver()
                .query(LmvPartEntity.CONTENT_URI, null, selection, selectionArgs, null);

            if (part != null) {
                if (partCursor != null && partCursor.moveToLast()) {

                    // Rows are read from the last to the first, so addChild receives them in
                    // reverse cursor order.
                    do {
                        part.addChild(LmvPartEntity.createFromCursor(LmvPartEntity.class, partCursor));
                    } while (partCursor.moveToPrevious());

                }
            } else {
                if (partCursor != null && partCursor.moveToFirst()) {

                    do {
                        parts.add(LmvPartEntity.createFromCursor(LmvPartEntity.class, partCursor));
                    } while (partCursor.moveToNext());
                } else {
                    // An empty root query switches the fragment to the empty state, which needs
                    // the views bound in onCreateView.
                    showErrorMessage(this.getString(R.string.parts_list_no_parts_message));
                }
            }
        }
    }

    /**
     * Expands to and selects the first id, and a null or empty array clears the selection. Nothing
     * happens until root parts are loaded and the adapter exists.
     */
    public void selectParts(final long[] partIds) {
        // Fragments built by newInstance always carry ARGS_ERROR_MESSAGE, even when errorMsg is
        // null, because putString stores the key either way. Only an instance without an error
        // message, such as one from newEmptyInstance or newInstance with null, gets past this check.
        if ((getArguments() == null || getArguments().getString(ARGS_ERROR_MESSAGE) == null)
            && (parts != null && parts.size() != 0)) {
            if (partsAdapter != null) {
                if (null != partIds && partIds.length != 0) {
                    // Only the first id is revealed in the list, even when several are passed.
                    expandAndSelectPart(partIds[0]);
                } else {
                    if (parts != null && parts.size() != 0 && partsAdapter != null) {
                        partsAdapter.clearSelection();
                        partsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public boolean isViewVisible() {
        // True only while the fragment is attached and ViewUtils.isPortraitOrTablet reports the
        // current resources as portrait or tablet.
        return isAdded() && ViewUtils.isPortraitOrTablet(getResources());
    }

    @Override
    public boolean isHidden(final long partId) {
        // Stores true for an unknown id before reading it, so the unboxing below never meets a
        // null; visibilityMap must already exist, which onCreate ensures.
        if (!visibilityMap.containsKey(partId)) {
            visibilityMap.put(partId, true);
        }
        return visibilityMap.get(partId);
    }

    @Override
    public void setHidden(final long partId) {
        // Flips the stored flag: true becomes false and a hide event is posted, false becomes true
        // and a show event is posted. Both use origin PartsList, so PartVisibilityEvent skips them
        // when they come back.
        final boolean visible = !isHidden(partId);
        visibilityMap.put(partId, visible);
        final long[] part = new long[] {partId};
        if (visible) {
            LmvInteractions.PartVisibilityEvent.postShowPartEvent(EventOrigin.PartsList, part);
        } else {
            LmvInteractions.PartVisibilityEvent.postHidePartEvent(EventOrigin.PartsList, part);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Each listener is set only when the activity implements that interface and otherwise
        // stays null; viewerHandler is passed to the adapter either way.
        if (activity instanceof ViewerRefreshListener) {
            partsHost = (ViewerRefreshListener) activity;
        }
        if (activity instanceof DocumentProvider) {
            panelListener = (DocumentProvider) activity;
        }
        if (activity instanceof EntityClickListener) {
            viewerHandler = (EntityClickListener) activity;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only while the view exists; the empty-state image's visibility follows the new
        // configuration.
        if (getView() != null && getActivity() != null) {
            ViewUtils.updateVisibility(
                getResources(),
                newConfig,
                getView().findViewById(R.id.fragment_empty_state_image_view)
            );
        }
    }

    @Override
    public int getTargetViewId() {
        return R.id.fragment_empty_state_image_view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty map is created first so isHidden works without saved state; a saved map then
        // replaces it entirely.
        if (visibilityMap == null) {
            visibilityMap = new HashMap<Long, Boolean>();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_VISIBILITY_MAP)) {
                visibilityMap = ((HashMap<Long, Boolean>) savedInstanceState
                    .getSerializable(SAVED_INSTANCE_STATE_VISIBILITY_MAP));
            }

            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PARTS_READY)) {
                partsReady = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_PARTS_READY);
            }
        }

        // Registered here and unregistered in onDestroy, so the subscribers below can fire before
        // onCreateView; the paths that touch the adapter check that it exists.
        LmvFragment.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LmvFragment.getEventBus().unregister(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // partsReady is restored in onCreate and onCreateView, errorMessage only in onCreateView,
        // and the visibility map only in onCreate.
        outState.putBoolean(SAVED_INSTANCE_STATE_PARTS_READY, partsReady);
        outState.putString(SAVED_INSTANCE_STATE_ERROR_MESSAGE, errorMessage);
        outState.putSerializable(SAVED_INSTANCE_STATE_VISIBILITY_MAP, visibilityMap);
    }

    /**
     * Must run after onCreateView has bound the loader, title, container and button views.
     */
    public void showErrorMessage(final String errorMsg) {
        // Recording the message lets onSaveInstanceState keep it for the next onCreateView.
        errorMessage = errorMsg;
        loaderView.setVisibility(View.GONE);
        emptyStateTitle.setText(errorMsg);

        emptyStateTitle.setVisibility(View.VISIBLE);
        emptyStateContainer.setVisibility(View.VISIBLE);

        showAllButton.setVisibility(View.GONE);
        partsContainer.setVisibility(View.GONE);
    }

    public void showParts() {
        loaderView.setVisibility(View.GONE);

        emptyStateTitle.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);

        showAllButton.setVisibility(View.VISIBLE);
        partsContainer.setVisibility(View.VISIBLE);

        // Root parts are queried only once; later calls reuse the loaded list.
        if (parts.size() == 0) {
            addPart(null);
        }

        applySelectionState();

        if (partsAdapter != null) {
            partsAdapter.notifyDataSetChanged();
        }
    }

    private void applySelectionState() {
        // Skipped when no viewer state was given or it has been collected.
        if (selectionRef != null && selectionRef.get() != null) {
            if (getSelectionState().hasIsolatedParts()) {
                // Isolated parts from the viewer state drive the list selection through
                // selectParts, while its hidden parts drive list isolation through
                // filterPartsByIds.
                selectParts(AppUtils.toPrimitiveLongs(getSelectionState().getIsolatedParts()));
            }
            if (getSelectionState().hasHiddenParts()) {
                filterPartsByIds(AppUtils.toPrimitiveLongs(getSelectionState().getHiddenParts()));
            }

            // Every id from getVisibleParts is marked false in visibilityMap; an empty array
            // changes nothing.
            final Long[] hiddenParts = getSelectionState().getVisibleParts();
            if (hiddenParts.length > 0) {
                for (long partId : hiddenParts) {
                    visibilityMap.put(partId, false);
                }
            }

        }
    }

    public void resetIsolation() {
        // Clears only the isolation; the selection and the visibility flags stay as they are.
        isolatedEntity = null;
        if (partsAdapter != null) {
            partsAdapter.clearIsolatedParts();
            partsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View v = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (SmoothScrollRecyclerView) v.findViewById(R.id.viewer_right_panel_parts_recycler_view);
        partsContainer = v.findViewById(R.id.viewer_right_panel_parts_container);
        loaderView = v.findViewById(R.id.fragment_viewer_parts_loader);
        emptyStateContainer = v.findViewById(R.id.fragment_empty_state_main_container);
        emptyStateTitle = (TextView) v.findViewById(R.id.fragment_empty_state_title);

        showAllButton = v.findViewById(R.id.viewer_right_panel_parts_show_all);

        // The empty state starts hidden and is shown again below only for an error.
        if (emptyStateContainer != null) {
            emptyStateContainer.setVisibility(View.GONE);
        }

        // An error passed to newInstance takes over the view at once, though a restored partsReady
        // can still switch back to the list below.
        if (getArguments() != null && getArguments().getString(ARGS_ERROR_MESSAGE) != null) {
            showErrorMessage(getArguments().getString(ARGS_ERROR_MESSAGE));
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PARTS_READY)) {
                partsReady = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_PARTS_READY);
            }

            if (savedInstanceState.containsKey(SAVED_INSTANCE_STATE_ERROR_MESSAGE)) {
                errorMessage = savedInstanceState.getString(SAVED_INSTANCE_STATE_ERROR_MESSAGE);
            }
        }

        // partsReady takes precedence over a saved error message; with neither, the views keep the
        // state set so far.
        if (partsReady) {
            showParts();
        } else if (errorMessage != null) {
            showErrorMessage(errorMessage);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final ViewerState<Long, Integer> selectionState = selectionRef != null
            && selectionRef.get() != null ? selectionRef.get() : null;

        // A new adapter is built on each view creation over the same parts field.
        partsAdapter = new PartTreeAdapter(getActivity(),
            parts,
            selectionState,
            this,
            isolationListener,
            this,
            viewerHandler);

        recyclerView.setAdapter(partsAdapter);

        // Called again now that the adapter exists, because selectParts and filterPartsByIds do
        // nothing without it.
        applySelectionState();

        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                partsAdapter.reset(true);
                final ArrayList<Long> hiddenParts = new ArrayList<Long>();
                // Replacing the value of an existing key is not a structural change to the
                // HashMap, so the loop can set each false entry back to true without a
                // ConcurrentModificationException.
                for (Map.Entry<Long, Boolean> entry : visibilityMap.entrySet()) {
                    if (!entry.getValue()) {
                        hiddenParts.add(entry.getKey());
                        visibilityMap.put(entry.getKey(), true);
                    }
                }
                // Ids that were flagged false get a show event of their own before the show-all
                // event, which carries an empty id array.
                if (hiddenParts.size() > 0) {
                    Long[] items = new Long[hiddenParts.size()];
                    for (int i = 0; i < hiddenParts.size(); i++) {
                        items[i] = hiddenParts.get(i);
                    }

                    LmvInteractions.PartVisibilityEvent.postShowPartEvent(
                        EventOrigin.PartsList,
                        AppUtils.toPrimitiveLongs(items)
                    );
                }
                LmvInteractions.PartVisibilityEvent.postShowAllEvent(EventOrigin.PartsList, new long[]{});
            }
        });


        return v;
    }

    @Subscribe
    public void onLocationTouched(final LmvInteractions.InteractionEvent event) {
        // Only taps on a location in the viewer change the list selection; other interaction
        // actions are ignored.
        switch (event.action) {
            case locationTapped:
                selectParts(event.partIds);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void PartIsolationEvent(final LmvInteractions.PartIsolationEvent event) {
        // Events that came from this list are skipped, so an isolation picked here is not applied
        // twice.
        if (event.origin != EventOrigin.PartsList) {
            switch (event.action) {
                case PartIsolation:
                    filterPartsByIds(event.partIds);
                    break;
                case ClearIsolation:
                    resetIsolation();
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void PartVisibilityEvent(final  LmvInteractions.PartVisibilityEvent event) {
        if (visibilityMap == null || partsAdapter == null || event.origin == EventOrigin.PartsList) {
            //don't process events from here to avoid circular loop
            return;
        }
        switch (event.action) {
            case HidePart:
                if (visibilityMap != null) {
                    // Each id is flagged false, then the adapter is refreshed once for the whole
                    // batch.
                    for (long id : event.partId) {
                        visibilityMap.put(id, false);
                    }
                    partsAdapter.notifyDataSetChanged();
                }
                break;
            case ShowPart:
                for (long id : event.partId) {
                    visibilityMap.put(id, true);
                }
                partsAdapter.notifyDataSetChanged();
                break;
            case ShowAll:
                if (visibilityMap != null) {
                    // Clearing the map returns every part to the true that isHidden stores on its
                    // first lookup; resetIsolation also refreshes the adapter.
                    visibilityMap.clear();
                    resetIsolation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls to the position fixed when it was posted; the -2 or -1 targets from
     * expandAndSelectPart are passed through unchanged to scrollToPositionSmoothly.
     */
    private class ScrollRunnable implements Runnable {

        private final int position;

        public ScrollRunnable(final int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // recyclerView is read when the runnable runs, so the scroll uses whichever view is
            // bound at that moment.
            recyclerView.scrollToPositionSmoothly(position);
        }
    }
}
