/*
 * Lists the folders, projects and files under one parent folder of a hub in a single column, so
 * the user can pick an upload target or create a folder there. newInstance packs every input into
 * the arguments, and initialize refuses to run without them. onCreate and onResume read those
 * arguments back into fields, and onViewCreated wires up views that live in the host activity,
 * including an optional hub spinner filled by an async query. The host activity is cast in
 * onAttach and gets folder picks and the current target through StorageCallbacks. Each path that
 * creates a folder or opens one first passes the suspended-hub check.
 */
package com.evrinex.a360.ui.fragments.storage;

import com.evrinex.helpers.model.entities.BaseEntity;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.Login.BuzzsawLoginActivity;
import com.evrinex.a360.ui.activities.newContent.HubsCursorAdapter;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.storage.StorageGridFragment;
import com.evrinex.a360.ui.storage.cell.OnFolderClickListener;
import com.evrinex.a360.ui.fragments.home.FolderNavigationEvent;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.MultiTypeCursorAdapter;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class NewContentStorageFragment extends StorageGridFragment<BaseEntity> {

    /**
     * Argument keys written by newInstance. Most are prefixed with the full class name; the
     * external-site key and the saved-state key below are not.
     */
    private static final String ARG_ENABLE_HUB_CHANGES = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_ENABLE_HUB_CHANGES";

    private static final String ARG_PARENT_ID = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_PARENT_ID";

    private static final String ARG_HUB_ENTITY = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_HUB_ENTITY";

    private static final String ARG_FOLDER_ENTITY = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARG_FOLDER_ENTITY";

    private static final String ARGS_NAME = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARGS_NAME";

    private static final String ARGS_BUTTON_TEXT = "com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment.ARGS_BUTTON_TEXT";

    private static final String ARGS_EXTERNAL_SITE = "ARGS_EXTERNAL_SITE";

    private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";

    /**
     * Read from the arguments in onViewCreated. It decides whether hubs are queried for the
     * spinner and whether the hub container can ever become visible.
     */
    private boolean hubChangesEnabled;

    /**
     * Assigned in onAttach by casting the host activity. It is used without null checks in
     * onResume, onFolderClick and the empty-state upload button, so the host must implement
     * StorageCallbacks.
     */
    StorageCallbacks callbacks;

    OnFolderClickListener storageHost;

    /**
     * Also cast from the host activity, but null-checked before each use in the spinner listener.
     */
    HubSelectedListener hubListener;

    /**
     * Reloaded from the arguments on every resume. It controls the create-folder button, supplies
     * the hub id and source for new folders, and picks the empty-state call to action.
     */
    FolderEntity folderEntity;

    /**
     * Set from the arguments in onCreate and onResume, and replaced when a different hub is picked
     * in the spinner. getContentUri, createFetchIntent and showSuspendedHubMessage dereference it,
     * so it must be non-null before they run.
     */
    HubEntity hubEntity;

    /**
     * Set in initialize. It is the first selection argument, it is the parent for new folders, and
     * it is compared with the root id to decide visibility.
     */
    String parentId;

    Spinner hubSpinner;

    HubsCursorAdapter hubsAdapter;

    private View hubContainer;

    private View createFolderButton;

    boolean defaultEnabled = true;

    /**
     * Text resource for the host's upload button, read from the arguments on resume and passed to
     * the host.
     */
    private int buttonTextResId;

    /**
     * Makes sure the empty-state analytics event is logged at most once per screen, including
     * across recreation, because it is saved in onSaveInstanceState and restored in onCreate.
     */
    private boolean ctaShown;

    
    /**
     * Turns the chosen spinner row into a HubEntity. It adopts the hub and notifies the host only
     * when the hub id differs from the current one, so selecting the same hub again does nothing.
     */
    AdapterView.OnItemSelectedListener hubSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The cast relies on the spinner's cursor adapter returning its cursor, positioned on
            // the chosen row, as the item.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            if (cursor != null) {
                HubEntity newHubEntity = BaseEntity.createFromCursor(HubEntity.class, cursor);
                if (newHubEntity == null) {
                    return;
                }

                // A null current hub counts as a change, so the first successful pick always
                // reaches the listener.
                if (hubEntity == null || !hubEntity.id.equals(newHubEntity.id)) {
                    hubEntity = newHubEntity;

                    if (hubListener != null) {
                        hubListener.onHubSelected(hubEntity);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the create folder button and the hub selection only where they apply
     */
    private void updateViewVisibility() {
        // Being at the root storage id means the user is at the top level. There the create-folder
        // button is hidden, and the hub container shows only when hub changes are enabled. Below
        // the root, the button shows when a folder is known and isBuzzsaw is false.
        boolean my_data_selected = "A360_Android_root_storage_ID".equals(parentId);
        if (createFolderButton != null) {
            createFolderButton
                    .setVisibility(folderEntity != null && !my_data_selected
                            && !folderEntity.isBuzzsaw() ? View.VISIBLE : View.GONE);
        }

        if (hubContainer != null) {
            hubContainer
                    .setVisibility(!my_data_selected || !hubChangesEnabled ? View.GONE
                            : View.VISIBLE);
        }
    }

    /**
     * True only when the drive toggle is set to display and the show preference is off.
     * getSelection and getSelectionArgs both call this, so the extra placeholder and its argument
     * are added together.
     */
    private boolean shouldShowA360Drive() {
        return application.getPreferences().getBoolean(R.string.display_show_a360_drive_toggle, false)
                && !application.getPreferences().getBoolean(R.string.pref_show_a360_drive, false);
    }

    /**
     * This is the only supported way to build the fragment, since initialize throws when there are
     * no arguments. Every key is always written, even with null values, so the containsKey checks
     * in onResume always pass for these keys.
     */
    public static NewContentStorageFragment newInstance(String parentId, String name,
            int uploadButtonTextResId, HubEntity hubEntity, boolean enableHubChanges,
            FolderEntity folderEntity, String externalSite) {
        final NewContentStorageFragment fragment = new NewContentStorageFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARENT_ID, parentId);
        args.putString(ARGS_NAME, name);
        args.putInt(ARGS_BUTTON_TEXT, uploadButtonTextResId);
        args.putSerializable(ARG_HUB_ENTITY, hubEntity);
        args.putBoolean(ARG_ENABLE_HUB_CHANGES, enableHubChanges);
        args.putSerializable(ARG_FOLDER_ENTITY, folderEntity);
        args.putString(ARGS_EXTERNAL_SITE, externalSite);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing when the fragment is detached or no folder is known. Otherwise it asks HomeBus
     * to create a folder under parentId, using the folder's hub id and entity source.
     */
    void createNewFolder() {
        if (getActivity() != null && folderEntity != null) {
            HomeBus.createFolderIn(folderEntity.hubId, parentId, folderEntity.entitySource);
        }
    }

    @Override
    protected void initialize() {
        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "You must access this fragment with 'newInstance' method");
        }

        parentId = getArguments().getString(ARG_PARENT_ID);

    }

    @Override
    protected String getSelection() {

        // The first placeholder takes parentId and the next three take the type codes, in the
        // order getSelectionArgs adds them. The external_site clause needs no argument, while the
        // entity_source clause needs one extra argument, which is added under the same condition.
        String selection = "parent = ? " + " AND type IN (?, ?, ?) ";

        if (!application.getPreferences().getBoolean(R.string.is_upload_to_buzzsaw_enabled, false)) {
            selection += " AND external_site IS NULL ";
        }

        if (shouldShowA360Drive()) {
            selection += " AND entity_source != ? ";
        }
        return selection;
    }

    @Override
    protected String getSortOrder() {
        // Parents whose id starts with "ni_" get no explicit order. Otherwise each "expr DESC"
        // term sorts rows where the comparison is 1 ahead of rows where it is 0. For example, a
        // type=0 row comes before type 1 or 2 rows from the same source, and name ties are broken
        // case-insensitively.
        if (parentId.startsWith("ni_")) {
            return null;
        }
        else {
            return "entity_source=" + StorageEntity.EntitySource.Nitrogen.ordinal()
                    + " DESC, entity_source=" + StorageEntity.EntitySource.Buzzsaw.getCode()
                    + " DESC, type=0 DESC , name COLLATE NOCASE ASC ";
        }
    }

    @Override
    protected String[] getSelectionArgs() {
        // The order must match the placeholders in getSelection. With the drive filter on, the
        // result is [parentId, "2", "0", "1", source code], which gives five arguments for five
        // "?".
        List<String> result = new ArrayList<String>();
        result.add(parentId);
        result.add("2");
        result.add("0");
        result.add("1");
        if (shouldShowA360Drive()) {
            result.add(String.valueOf(StorageEntity.EntitySource.Nitrogen.getCode()));
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All three casts expect the host activity to implement OnFolderClickListener,
        // StorageCallbacks and HubSelectedListener.
        try {
            storageHost = (OnFolderClickListener) activity;
            callbacks = (StorageCallbacks) activity;
            hubListener = (HubSelectedListener) activity;
        }
        catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Only a non-null hub argument is adopted here, so a null argument leaves the field
        // unchanged.
        if ((getArguments() != null)
                && getArguments().containsKey(ARG_HUB_ENTITY)
                && getArguments().getSerializable(ARG_HUB_ENTITY) != null) {
            hubEntity = (HubEntity) getArguments().getSerializable(ARG_HUB_ENTITY);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)) {
            ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
        }
    }

    /**
     * Receives HomeBus events only between onResume and onPause. NavigateToStorageScreen opens the
     * folder through onFolderClick, the same path a tap takes, including the suspended and login
     * checks.
     */
    @Subscribe
    public void onFolderCreated(FolderNavigationEvent event) {
        switch (event.value) {
            case NavigateToStorageScreen:
                onFolderClick(event.folder);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        // Unregisters before the superclass pauses, so no bus event reaches a paused fragment.
        HomeBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeBus.getInstance().register(this);
        // The arguments are read again on every resume. Because newInstance stores every key, the
        // hub and folder are reset to their argument values here, replacing any hub picked in the
        // spinner.
        if (getArguments().containsKey(ARGS_NAME)) {
            getActivity().setTitle(getArguments().getString(ARGS_NAME));
        }
        if (getArguments().containsKey(ARGS_BUTTON_TEXT)) {
            buttonTextResId = getArguments().getInt(ARGS_BUTTON_TEXT);
        }
        if (getArguments().containsKey(ARG_HUB_ENTITY)) {
            hubEntity = (HubEntity) getArguments().getSerializable(ARG_HUB_ENTITY);
        }
        if (getArguments().containsKey(ARG_FOLDER_ENTITY)) {
            folderEntity = (FolderEntity) getArguments().getSerializable(ARG_FOLDER_ENTITY);
        }
        // The host learns the current button text and target folder on every resume, before the
        // visibility update.
        callbacks.onStorageSelected(buttonTextResId, folderEntity);
        updateViewVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skips all setup when the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Single column list without spacing
        gridView2.setVerticalSpacing(0);
        gridView2.setPadding(0, 0, 0, 0);
        gridView2.setNumColumns(1);

        // Pull-to-refresh is turned off for this picker.
        refreshLayout.setEnabled(false);

        hubChangesEnabled = getArguments().getBoolean(ARG_ENABLE_HUB_CHANGES);

        if (getActivity() != null) {
            // These views are looked up in the host activity's layout, not in the fragment's view,
            // so each may be null; later code checks them for null.
            hubSpinner = (Spinner) getActivity()
                    .findViewById(R.id.change_hub_spinner);
            hubContainer = getActivity().findViewById(R.id.change_hub_container);
            createFolderButton = getActivity().findViewById(R.id.create_new_folder);
            if (createFolderButton != null) {
                createFolderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A suspended hub shows its message instead of creating a folder.
                        if (!showSuspendedHubMessage()) {
                            createNewFolder();
                        }
                    }
                });
            }
            updateViewVisibility();
        }

        // Query the hubs.
        if (hubChangesEnabled) {
            // Loads every hub from the hub content URI off the main thread. The result is dropped
            // if the activity is gone or finishing, there is no spinner, or the cursor is null or
            // empty.
            AsyncQueryHandler queryHandler = new AsyncQueryHandler(
                    getActivity().getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    Activity activity = getActivity();

                    // Make sure the activity is valid
                    if ((activity == null) || (activity.isFinishing()) || (hubSpinner == null)) {
                        return;
                    }

                    // Make sure there are hubs to show
                    if ((cursor == null) || (cursor.getCount() == 0)) {
                        return;
                    }

                    // Create the hubSpinner data
                    hubsAdapter = new HubsCursorAdapter(activity, cursor);
                    // The listener is attached after the adapter, so selections are only handled
                    // once the spinner has rows.
                    hubSpinner.setAdapter(hubsAdapter);
                    hubSpinner.setOnItemSelectedListener(hubSelectedListener);
                }
            };
            // The token and cookie are not read in onQueryComplete.
            queryHandler.startQuery(-1, null, HubEntity.CONTENT_URI, null, null, null, null);
        }

        // Warns as soon as the view is created if the current hub is suspended.
        showSuspendedHubMessage();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onFolderClick(FolderEntity folder) {
        if (!showSuspendedHubMessage()) {
            // A non-null account means this folder needs a forced login. In that case the login
            // screen opens with the account's site and user name, and the folder is not selected.
            final ExternalStorageEntity externalStorageAccountEntity = ExternalStorageHelper.isForceLoginBuzzsawNeeded(folder, getActivity().getContentResolver());
            if (externalStorageAccountEntity != null) {
                final Intent intent = BuzzsawLoginActivity.createIntent(getActivity(), getString(R.string.buzzsaw_site_requires_login),
                        false, externalStorageAccountEntity.siteName, externalStorageAccountEntity.userName);
                startActivity(intent);
            }
            else {
                callbacks.onFolderSelected(folder.id, folder.name, folder);
            }
        }
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        // Logs the empty-state analytics only once and only while the network is connected.
        if (!ctaShown && HttpRequests.isNetworkConnected(getActivity())) {
            AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_data);
            ctaShown = true;
        }

    }

    @Override
    protected EmptyStateConfig createEmptyState() {
        // A config from the superclass wins. Otherwise a "no folders" state is built with an
        // upload button that clears the host's selection. The create-folder action is added only
        // for the Qontext and Nitrogen sources; any other source leaves ctaResId at 0 and the
        // listener null.
        EmptyStateConfig config = super.createEmptyState();
        if (config == null) {
            int ctaResId = 0;
            View.OnClickListener listener = null;
            if (folderEntity != null && folderEntity.entitySource != null) {
                switch (folderEntity.entitySource) {
                    case Qontext:
                    case Nitrogen:
                        ctaResId = R.string.nodata_mydata_grid_empty_create_folder_here;
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!showSuspendedHubMessage()) {
                                    createNewFolder();
                                }
                            }
                        };
                        break;
                    default:
                        break;
                }
            }
            View.OnClickListener uploadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onSelectionCleared();
                }
            };
            config = new EmptyStateConfig(this, getDefaultImageResId(), R.string.nodata_mydata_no_folders
                    , 0, ctaResId, listener, R.string.upload, uploadListener, shouldShowRetry());
        }
        return config;
    }

    @Override
    protected Uri getContentUri() {
        // Narrows the storage rows to the current hub through a query parameter. For example, hub
        // id "h1" yields the storage content URI followed by "?hub_id=h1".
        final Uri contentUri = Uri.parse(StorageEntity.CONTENT_URI.toString()
                + "?hub_id=" + hubEntity.id);
        return contentUri;
    }

    @Override
    protected BindingCursorAdapter createAdapter() {
        // Folder placeholder cells for folders and projects, the disabled file cell for files
        MultiTypeCursorAdapter adapter = new MultiTypeCursorAdapter(getActivity(), new CellPageSource(this), "type");
        return adapter;
    }

    @Override
    public Intent createFetchIntent(boolean triggeredByUserAction) {
        // The external site id may be null. The drive flag here comes from a bool resource, not
        // from the preferences used by shouldShowA360Drive.
        String externalSiteId = getArguments().containsKey(ARGS_EXTERNAL_SITE) ? getArguments().getString(ARGS_EXTERNAL_SITE) : null;
        boolean shouldShowA360Drive = getResources().getBoolean(R.bool.app_display_a360_drive);
        return StorageService.getFolderContentsIntent(getActivity(), parentId, externalSiteId, shouldShowA360Drive,hubEntity.id);
    }

    private boolean showSuspendedHubMessage() {
        // Returns true and shows a long toast naming the hub when its entitlement is Suspended.
        // Callers use the result to block folder creation and navigation.
        boolean subscriptionSuspended =
                HubEntity.HubEntitlementStatus.Suspended.equals(hubEntity.entitlementStatus);

        if (subscriptionSuspended) {
            Toast.makeText(
                    getActivity(),
                    String.format(
                            getActivity().getResources().getString(
                                    R.string.error_monetization_hub_suspended_subscription),
                            hubEntity.name), Toast.LENGTH_LONG).show();
        }
        return subscriptionSuspended;
    }
}
