/*
 * Lists the storage entities under one parent folder from the StorageEntity provider, fetching
 * updates through StorageService and rebuilding the query from the parent id, preferences and
 * paging state. initialize takes parentId, name, source and external site from the arguments,
 * onCreate restores saved flags, onResume rereads preferences, logs screen analytics and registers
 * on HomeBus, and onPause unregisters. getSelection and getSelectionArgs branch on the same
 * conditions and must stay in step. In the root folder, the first non-empty load deletes and
 * reinserts bundled sample designs under parent -678, and those rows join the query once the
 * service reports no more data.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.FolderOpenListener;
import com.evrinex.a360.ui.base.EmptyStateConfig;
import com.evrinex.a360.ui.storage.StorageGridFragment;
import com.evrinex.a360.ui.fragments.home.FolderNavigationEvent;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageListFragment extends StorageGridFragment<StorageEntity> {

    /**
     * Source of the listed folder, read from ARGS_SOURCE_TYPE; Buzzsaw turns off upload and folder
     * creation, and Nitrogen makes getSortOrder return null.
     */
    public EntitySource entitySource;

    /**
     * Id of the folder being listed; the value A360_Android_root_storage_ID marks the root, where
     * sample designs can appear and creation is off. Saved and restored across recreation.
     */
    protected String parentId;
    private String folderName;
    /**
     * Passed to the fetch intent; when non-null, onResume logs the screen with the Buzzsaw source.
     */
    private String externalSite;

    /**
     * Mirror of pref_hide_samples; a change seen in onResume resets sampleDesignLoaded and reloads
     * the folder.
     */
    private boolean hideSamples;
    /**
     * Mirror of pref_show_a360_drive; a change seen in onResume reloads the folder.
     */
    private boolean showA360Drive;

    /**
     * Keeps the empty-state CTA appearance event to a single log per fragment, surviving
     * recreation through the saved state.
     */
    private boolean ctaShown;
    /**
     * Whether the service reported more pages; it starts true, so sample rows stay out of the root
     * query until the service reports the listing complete.
     */
    private boolean hasMoreData = true;
    /**
     * Set once sample designs have been written for the root, so later loads skip the delete and
     * insert.
     */
    private boolean sampleDesignLoaded = false;

    /**
     * Argument keys keep the NavigatorFragment prefix; the arguments bundle must use these exact
     * strings, since initialize reads them.
     */
    public static final String ARG_PARENT_ID = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_PARENT_ID";
    public static final String ARGS_NAME = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_NAME";
    public static final String ARGS_SOURCE_TYPE = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_SOURCE_TYPE";
    public static final String ARGS_EXTERNAL_SITE = "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARGS_EXTERNAL_SITE";

    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_INSTANCE_STATE_IS_MORE_DATA = "SAVED_INSTANCE_STATE_IS_MORE_DATA";
    private static final String SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED = "SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED";
    private static final String SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY = "SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY";
    private static final String SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY = "SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY";

    private static final String SAVED_INSTANCE_CURRENT_PARENT_ID = "SAVED_INSTANCE_CURRENT_PARENT_ID";
    private static final String SAVED_INSTANCE_CTA_SHOWN = "SAVED_INSTANCE_CTA_SHOWN";

    /**
     * Folder creation needs a known, non-root parent and a source other than Buzzsaw; a null
     * parentId returns false.
     */
    private boolean canCreateFolder() {
        return parentId != null && !parentId.equals("A360_Android_root_storage_ID") && !EntitySource.Buzzsaw.equals(entitySource);
    }

    /**
     * Same test as canCreateFolder, so the upload and create-folder CTAs always appear together or
     * not at all.
     */
    private boolean canUpload() {
        return parentId != null && !parentId.equals("A360_Android_root_storage_ID") && !EntitySource.Buzzsaw.equals(entitySource);
    }


    @Override
    protected final Uri getContentUri() {
        return StorageEntity.CONTENT_URI;
    }


    @Override
    protected final Intent createFetchIntent(final boolean refresh) {
        // The A360 drive flag comes from a boolean resource rather than the user preference;
        // refresh is passed straight through to the service intent.
        return StorageService.getStorageIntent(getActivity(), parentId, externalSite, getResources()
                .getBoolean(R.bool.app_display_a360_drive), refresh);
    }


    @Override
    protected final EmptyStateConfig createEmptyState() {
        // Each CTA's text, listener and help icon below is zero or null when its action is not
        // allowed, so a folder without a known parent gets only the empty text.
        final boolean addUploadCTA = canUpload();
        final boolean addCreateFolderCTA = canCreateFolder();
        final int emptyTextId = R.string.nodata_mydata_grid_empty;
        final int createFolderTextId = addCreateFolderCTA ? R.string.nodata_mydata_grid_empty_create_folder_here : 0;
        final int uploadDataTextId = addUploadCTA ? R.string.nodata_mydata_grid_empty_upload_here : 0;
        final int howToUploadTextId = addUploadCTA ? R.string.uploads_no_uploads_how_do_i_upload : 0;

        final View.OnClickListener createFolderClickListener = addCreateFolderCTA ? new CreateFolderClickListener(this) : null;
        final View.OnClickListener uploadDataClickListener = addUploadCTA ? new UploadClickListener(this) : null;
        final View.OnClickListener howToUploadClickListener = addUploadCTA ? new HowToUploadClickListener(this) : null;
        final int helpIconId = addUploadCTA ? R.drawable.data_button_help : 0;

        // A config from the superclass takes precedence; the local one is built only when the
        // superclass returns null.
        EmptyStateConfig empty = super.createEmptyState();
        if(empty == null) {
            empty = new EmptyStateConfig(this, getDefaultImageResId(), emptyTextId, 0, uploadDataTextId,
                    uploadDataClickListener, createFolderTextId,
                    createFolderClickListener, helpIconId, howToUploadTextId,
                    howToUploadClickListener, shouldShowRetry());
        }
        return empty;
    }

    @Override
    protected final void showEmptyState() {
        super.showEmptyState();
        // The appearance event is logged only once, only while the network is connected and only
        // when at least one CTA is offered.
        if(!ctaShown && HttpRequests.isNetworkConnected(getActivity()) && (canCreateFolder() || canUpload())) {
            AnalyticsHelper.trackEmptyStateCtaAppear(getActivity(), R.string.analytics_value_type_no_data);
            ctaShown = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When neither the saved state nor the arguments give a parent id, loader_main is
        // registered with empty callbacks whose onCreateLoader returns null; reloadFolder makes
        // the same getParentId check and then does not restart it.
        if (getParentId() == null) {
            getLoaderManager().initLoader(R.id.loader_main, null, new LoaderCallbacks<Cursor>() {




                /* (non-Javadoc)
                 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
                 */
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return null;
                }

                /* (non-Javadoc)
                 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
                 */
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                }

                /* (non-Javadoc)
                 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
                 */
                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            });
        }
        // The view is made visible once the activity exists, whether or not a parent id is known.
        getView().setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fresh start reads both toggles from preferences; a restore takes each value only if
        // its key was saved and otherwise keeps the field default.
        if (savedInstanceState == null) {
            hideSamples = application.getPreferences().getBoolean(R.string.pref_hide_samples, false);
            showA360Drive = application.getPreferences().getBoolean(R.string.pref_show_a360_drive, false);
        } else {
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_IS_MORE_DATA)) {
                hasMoreData = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_IS_MORE_DATA);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED)) {
                sampleDesignLoaded = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY)) {
                hideSamples = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY)) {
                showA360Drive = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_CURRENT_PARENT_ID)) {
                parentId = savedInstanceState.getString(SAVED_INSTANCE_CURRENT_PARENT_ID);
            }
            if(savedInstanceState.containsKey(SAVED_INSTANCE_CTA_SHOWN)) {
                ctaShown = savedInstanceState.getBoolean(SAVED_INSTANCE_CTA_SHOWN);
            }
        }
    }

    @Subscribe
    public void onNavigateToNewlyCreatedFolder(final FolderNavigationEvent event) {
        // Only NavigateToStorageScreen events open the folder; other values are ignored. Events
        // arrive only while registered, between onResume and onPause.
        switch (event.value) {
        case NavigateToStorageScreen:
            openEntity(event.folder);
            break;
        default:
            break;
        }
    }


    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Announcing null parent and source undoes the announcement made in onResume.
        HomeBus.getInstance().unregister(this);
        HomeBus.notifyStorageScreenDisplayed(null, null);
    }




    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Preferences may have changed while paused: a hide-samples change also resets
        // sampleDesignLoaded so the next root load rewrites the samples, and either change
        // restarts the loader.
        boolean isChanged = false;
        boolean oldHidenSamplesValue = hideSamples;
        hideSamples = application.getPreferences().getBoolean(R.string.pref_hide_samples, false);
        if (oldHidenSamplesValue != hideSamples) {
            sampleDesignLoaded = false;
            isChanged = true;
        }
        boolean oldA360DriveValue = showA360Drive;
        showA360Drive = application.getPreferences().getBoolean(R.string.pref_show_a360_drive, false);
        if (oldA360DriveValue != showA360Drive) {
            isChanged = true;
        }
        if(isChanged){
            reloadFolder();
        }
        // Screen analytics: an external site logs the Buzzsaw source; otherwise a Nitrogen source
        // logs A360 drive, a root-folder argument logs A360, and with neither nothing is logged.
        if (externalSite == null) {
            if (EntitySource.Nitrogen.equals(entitySource)) {
                final Map<String, String> paramMap = new ArrayMap<String, String>();
                paramMap.put(
                        getString(R.string.analytics_key_scope),
                        getString(R.string.analytics_value_scope_folder));
                paramMap.put(
                        getString(R.string.analytics_key_source),
                        getString(R.string.analytics_value_source_a360_drive));
                Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                        getString(R.string.analytics_event_name_screen_data),
                        paramMap);
            } else if (getArguments().getString(
                    "com.evrinex.a360.ui.base.fragments.storage.NavigatorFragment.ARG_ROOT_FOLDER_ID") != null) {
                final Map<String, String> paramMap = new ArrayMap<String, String>();
                paramMap.put(
                        getString(R.string.analytics_key_scope),
                        getString(R.string.analytics_value_scope_folder));
                paramMap.put(
                        getString(R.string.analytics_key_source),
                        getString(R.string.analytics_value_source_a360));
                Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                        getString(R.string.analytics_event_name_screen_data),
                        paramMap);
            }
        } else {
            final Map<String, String> paramMap = new ArrayMap<String, String>();
            paramMap.put(
                    getString(R.string.analytics_key_scope),
                    getString(R.string.analytics_value_scope_folder));
            paramMap.put(
                    getString(R.string.analytics_key_source),
                    getString(R.string.analytics_value_source_buzzsaw));
            Analytics.logEvent(getActivity(), TrackingMode.MODE_TWO,
                    getString(R.string.analytics_event_name_screen_data),
                    paramMap);
        }
        // Registering here and unregistering in onPause limits bus events to the time this
        // fragment is resumed.
        HomeBus.getInstance().register(this);
        HomeBus.notifyStorageScreenDisplayed(parentId, entitySource);

        // The home button shows an arrow in every folder except the root.
        if (getActivity() != null) {
            if (getActivity() instanceof FolderOpenListener) {
                ((FolderOpenListener) getActivity()).setHomeButtonArrow(
                        !isRootFolder());

            }
        }
    }



    @Override
    protected final String getSelection() {
        // Example: a non-root folder, with the drive toggle offered but switched off, gives
        // "parent =?  AND last_update >= ?  AND entity_source != ? " with arguments parentId,
        // lastRefreshTime and the Nitrogen code. The last_update filter is dropped only in the
        // root with samples enabled and not hidden.
        String selection = "parent =? ";
        if (!isRootFolder() ||
            !application.getPreferences().getBoolean(R.string.sample_designs_enabled, false) || application.getPreferences().getBoolean(R.string.pref_hide_samples, false)) {
            selection += " AND last_update >= ? ";
        }else{
            if(!hasMoreData){
                // Once no more data is expected, the sample parent is ORed in, giving "(parent =?
                // OR parent =? ) " with arguments parentId and -678.
                selection =  "(" + selection + " OR parent =? ) ";
            }
        }
        // hide Nitrogen data
        if (application.getPreferences().getBoolean(R.string.display_show_a360_drive_toggle, false)
                && !application.getPreferences().getBoolean(R.string.pref_show_a360_drive, false)) {
            // Nitrogen rows are excluded when the drive toggle is offered but the user has
            // switched it off.
            selection += " AND entity_source != ? ";
        }

        return selection;
    }

    @Override
    protected final String[] getSelectionArgs() {
        // The branches mirror getSelection; arguments fill placeholders by position, so a
        // condition changed there must change here in the same order.
        List<String> args = new ArrayList<String>();
        args.add(parentId);
        // Root with samples shown: the -678 argument is added only when getSelection added its OR
        // clause, so neither side has a last_update filter.
        if (isRootFolder() &&
            application.getPreferences().getBoolean(R.string.sample_designs_enabled, false) && !application.getPreferences().getBoolean(R.string.pref_hide_samples, false)) { //Note DO NOT alter the  Order
            if (!hasMoreData) {
                // parent id of the sample designs
                args.add("-678");
            }
        }else{
             // Fills the last_update placeholder, so only rows at or after the last refresh time
             // are listed.
             args.add(String.valueOf(lastRefreshTime));
        }
        // hide Nitrogen data
        if (application.getPreferences().getBoolean(R.string.display_show_a360_drive_toggle, false)
                && !application.getPreferences().getBoolean(R.string.pref_show_a360_drive, false)) {
            // Fills the entity_source placeholder with the Nitrogen code, under the same
            // preference test as getSelection.
            args.add(String.valueOf(EntitySource.Nitrogen.getCode()));
        }

        return args.toArray(new String[args.size()]);
    }

    @Override
    protected final String getSortOrder() {
        // For a Nitrogen source the order stays null; otherwise Nitrogen rows come first, then
        // Buzzsaw, then type -1, then types 2 or 0, then names ignoring case, and the final
        // parent=-678 term only orders rows whose names are equal.
        String sortOrder = null;
        if (EntitySource.Nitrogen.equals(entitySource)) {
            Log.wtf(className, "equal " + getParentId());
        } else {
            sortOrder = "entity_source=" + EntitySource.Nitrogen.getCode() + " DESC, entity_source="
                    + EntitySource.Buzzsaw.getCode()
                    + " DESC, type=-1 DESC, type=2 OR type=0 DESC, name COLLATE NOCASE ASC ,parent=-678 DESC";
        }
        return sortOrder;
    }

    /**
     * Restarts loader_main with this fragment's callbacks so the query is rebuilt from the current
     * selection and arguments; skipped when detached or when no parent id is known.
     */
    private void reloadFolder() {
        if (getActivity() != null) {
            if (getParentId() != null) {
                getLoaderManager().restartLoader(R.id.loader_main, null, this);
            }
        }
    }


    /**
     * Navigation goes through a StorageManagerFragment parent; under any other parent a folder
     * click does nothing.
     */
    private void openEntity(FolderEntity folder) {
        if (getParentFragment() instanceof StorageManagerFragment) {
            ((StorageManagerFragment) getParentFragment()).showNavigator(
                    folder.id, folder.rootFolderId, folder.name, folder.entitySource, folder.externalSite);
        }
    }

    /**
     * Falls back from the field to the ARG_PARENT_ID argument, and to null when there are no
     * arguments.
     */
    private String getParentId() {
        return parentId != null ? parentId : getArguments() != null ?
                getArguments().getString(ARG_PARENT_ID) :
                null;
    }

    @Override
    public final String getTitle() {
        return folderName;
    }

    @Override
    public void onFolderClick(FolderEntity folder) {
        openEntity(folder);
    }



    @Override
    protected final void initialize() {
        super.initialize();
        // A missing arguments bundle throws here before any field is read.
        if (getArguments() == null) throw new IllegalArgumentException(
                "You must access this fragment with 'newInstance' method");

        parentId = getArguments().getString(ARG_PARENT_ID);
        folderName = getArguments().getString(ARGS_NAME);
        entitySource = ((EntitySource) getArguments().getSerializable(ARGS_SOURCE_TYPE));
        externalSite = getArguments().getString(ARGS_EXTERNAL_SITE);
    }




    protected final boolean isRootFolder() {
        // Putting the constant first makes a null parentId count as not root instead of throwing.
        return "A360_Android_root_storage_ID".equals(parentId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each flag restored in onCreate is written here under the same key.
        outState.putBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_LOADED, sampleDesignLoaded);
        outState.putBoolean(SAVED_INSTANCE_STATE_IS_MORE_DATA, hasMoreData);
        outState.putBoolean(SAVED_INSTANCE_STATE_SAMPLE_DESIGN_VISIBILITY, hideSamples);
        outState.putBoolean(SAVED_INSTANCE_STATE_A360_DRIVE_VISIBILITY, showA360Drive);
        outState.putString(SAVED_INSTANCE_CURRENT_PARENT_ID, parentId);
        outState.putBoolean(SAVED_INSTANCE_CTA_SHOWN, ctaShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceSuccess(Bundle resultData) {
        super.onServiceSuccess(resultData);
        // The more-data flag defaults to true when absent; only a change reloads, which in the
        // root switches between the last_update query and the one that adds parent -678.
        boolean newIsMoreData = resultData.getBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", true);
        if (newIsMoreData != hasMoreData) {
            hasMoreData = newIsMoreData;
            reloadFolder();
        }
    }

    @Override
    public void onServiceFailure(int errorCode, String errorMsg) {
        super.onServiceFailure(errorCode, errorMsg);
        // A failed fetch still restarts the loader, so the list is queried again from whatever the
        // provider holds.
        reloadFolder();
    }




    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if(data != null) {
            // Ties the cursor to the storage URI, so changes there, such as the sample inserts
            // below, are signalled to it.
            data.setNotificationUri(getActivity().getContentResolver(), StorageEntity.CONTENT_URI);

        // Samples are written only once, only in the root and only after a load returns at least
        // one row.
        if(!sampleDesignLoaded) {
            if(data.getCount()>0 && isRootFolder()) //Loading SampleDesign
            {
                // Set before the asynchronous work starts, so a load finishing during the delete
                // or insert does not start a second round.
                sampleDesignLoaded = true;
                final List<SampleDesignEntity> sampleDesigns = SampleDesignManager.getSampleDesigns();
                if (sampleDesigns != null) {
                    final ContentResolver resolver = getActivity().getContentResolver();
                    // Existing rows under parent -678 are deleted first and every sample design is
                    // inserted in one batch once the delete completes, so repeated writes do not
                    // duplicate samples.
                    final AsyncQueryHandler handler = new AsyncQueryHandler(resolver) {

                        @Override
                        protected void onDeleteComplete(final int token, final Object cookie,
                                final int result) {
                            final ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
                            for (final SampleDesignEntity sampleDesignEntity : sampleDesigns) {
                                op.add(SampleDesignManager.createInsertOperation(sampleDesignEntity));
                            }
                            try {
                                resolver.applyBatch(
                                        FileEntity.CONTENT_URI.getAuthority(), op);
                            } catch (final RemoteException e) {
                                e.printStackTrace();
                            } catch (final OperationApplicationException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    final String[] deleteSelectionArgs = {
                        "-678"
                    };
                    handler.startDelete(1, null, FileEntity.CONTENT_URI, "parent =?",
                            deleteSelectionArgs);
                }
            }
        }
        }
    }


}
