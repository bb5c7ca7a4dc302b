/*
 * Shows an information panel for one stored file or folder: it fills overview rows (type, size,
 * version, location, dates, users, source) and wires action buttons for delete, share, public
 * link, invite, open-in and download. The entity comes from the newInstance arguments or from
 * saved state, and may be replaced by a service fetch (createFetchIntent, onServiceSuccess) or a
 * content-provider load (onEntityLoaded); each arrival re-runs bindOverview. Downloads pass a
 * storage-permission check, an optional large-file confirmation and an optional refresh of the
 * download data before DownloadHelper queues them. An open-in download keeps its id in
 * pendingDownloadId, which a receiver registered between onResume and onPause matches on
 * completion; permission results arrive as SelectionEvent on the SelectionBus between onStart and
 * onStop.
 */
package com.evrinex.a360.ui.fragments.invite;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.DeleteContentCallback;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.controller.events.SelectionBus;
import com.evrinex.a360.controller.events.SelectionEvent;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.ui.activities.main.NavigationTab;
import com.evrinex.a360.ui.activities.portal.PortalMainActivity;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.FileTypeIcons;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.PermissionType;
import com.evrinex.a360.utils.PermissionHelper;
import com.evrinex.a360.utils.SearchSourceLabels;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.fragment.BaseDataFragment;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.controller.DownloadHelper;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.service.content.StorageActions.StorageActionsService;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.ProjectEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;

/**
 * Final info-panel fragment; it must be built through newInstance, because onViewCreated throws
 * when the arguments lack the storage entity.
 */
public final class StorageInfoFragment extends BaseDataFragment {
    // Constants
    static boolean debug2 = false;
    static String publicLinkDialogTag = "publicLinkDialog";


    // Data
    StorageEntity storageEntity;
    /**
     * True when the user tapped Open-in rather than Download. startDownload then keeps the
     * download id and shows a progress dialog, and startLoadingAnimation skips its "download
     * started" toast. It is saved and restored across recreation.
     */
    boolean shouldOpenFileInView;
    /**
     * DownloadManager id of the download to open when it completes; 0 means none.
     * handleDownloadedFile ignores every other id and resets this to 0 after opening, and
     * cancelPendingDownload also resets it.
     */
    long pendingDownloadId;
    /**
     * Created in onAttach; onResume sets its isOpening flag back to false each time the fragment
     * resumes.
     */
    private FileOpener actionManager;
    /**
     * Restored in onViewCreated and written in onSaveInstanceState.
     */
    public boolean rightDrawerShowing = false;
    /**
     * This is set only by onServiceSuccess or restored from saved state.
     */
    boolean entityFetched = false;
    /**
     * Read from the user preferences in onViewCreated with a default of false; while false the
     * delete button is never enabled, whatever the entity allows.
     */
    private boolean isDeleteEnabled;
    /**
     * Read from the arguments; the Offline and Recent tabs change how deleteStorageEntity builds
     * its delete request.
     */
    NavigationTab navigationTab;

    // Dialog
    AlertDialog progressDialog;

    // Fragment creator
    public static StorageInfoFragment newInstance(StorageEntity storageEntity, NavigationTab navigationTab) {
        // The entity is set on the field and also put in the arguments, because onViewCreated
        // reads it from ARGS_STORAGE_ENTITY on first creation. The navigation tab lives only in
        // the arguments.
        StorageInfoFragment fragment = new StorageInfoFragment();

        fragment.storageEntity = storageEntity;


        Bundle args = new Bundle();
        args.putSerializable("ARGS_STORAGE_ENTITY", storageEntity);
        args.putSerializable("ARGS_NAVIGATION_TAB", navigationTab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_info_panel;
    }

    @Override
    protected Intent createFetchIntent(boolean reprocess) {
        // Only a FileEntity gets a fetch intent, built from its id; a folder or a null entity
        // yields null. The reprocess flag does not change the result.
        Intent intent = null;

        if (storageEntity != null) {
            if (storageEntity instanceof FileEntity) {
                intent = StorageService.getFileInformationIntent(getActivity(), ((FileEntity) storageEntity).id);
            }
        }

        return intent;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    protected Class getEntityClass() {
        return StorageEntity.class;
    }

    @Override
    protected Uri getContentUri() {
        return StorageEntity.CONTENT_URI;
    }

    @Override
    protected String getSelection() {
        return "_id =? ";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Dereferences storageEntity, so the entity must be set before the query is built; the one
        // argument fills the "_id =?" placeholder.
        return new String[]{storageEntity.id};
    }

    @Override
    protected void onEntityLoaded(Cursor cursor, BaseEntity data) {
        // A null loaded entity leaves the current one in place; the view is rebound only when it
        // exists, since loads can finish after the view is gone.
        StorageEntity entity = (StorageEntity) data;
        if (entity != null) {
            storageEntity = entity;
            if (getView() != null) {
                bindOverview(getView());
            }
        }

    }

    @Override
    public void onServiceSuccess(Bundle data) {
        // The flag is set first so that the rebinding below enables the open and download actions
        // when the fetched file has download metadata.
        entityFetched = true;
        super.onServiceSuccess(data);
        if (getView() != null) {
            bindOverview(getView());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on each attach so onResume can reset its isOpening flag.
        actionManager = new FileOpener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each saved value is restored only when its key is present, so missing keys keep the
        // field defaults.
        if (savedInstanceState != null && savedInstanceState.containsKey("SAVED_STATE_RIGHT_DRAWER_SHOWING")) {
            rightDrawerShowing = savedInstanceState.getBoolean("SAVED_STATE_RIGHT_DRAWER_SHOWING");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("SHOULD_OPEN_FILE_IN_VIEW")) {
            shouldOpenFileInView = savedInstanceState.getBoolean("SHOULD_OPEN_FILE_IN_VIEW");
        }

        // Restores the entity from the key onSaveInstanceState writes only for a non-null entity;
        // the SAVED_STATE_STORAGE_ENTITY read further down replaces it with the same saved object.
        if (savedInstanceState != null && savedInstanceState.getSerializable("SAVED_STORAGE_ENTITY") != null) {
            storageEntity = (StorageEntity) savedInstanceState.getSerializable("SAVED_STORAGE_ENTITY");
        }

        if (savedInstanceState != null) {
            // getLong yields 0 when the key is missing, which reads as no pending download.
            pendingDownloadId = savedInstanceState.getLong("SAVED_STATE_PENDING_DOWNLOAD_ID");
        }

        // Checked after saved state is restored; a fragment made with the default constructor and
        // no arguments fails here.
        if (getArguments() == null || !getArguments().containsKey("ARGS_STORAGE_ENTITY")) {
            throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
        }

        // isRecreated is true when there is no saved state: that first creation reads the entity
        // from the arguments, while a restored fragment reads the saved entity and the fetched
        // flag.
        boolean isRecreated = (savedInstanceState == null);
        if (isRecreated) {
            storageEntity = (StorageEntity) getArguments().getSerializable("ARGS_STORAGE_ENTITY");
        } else {
            storageEntity = (StorageEntity) savedInstanceState.getSerializable("SAVED_STATE_STORAGE_ENTITY");
            // The flag was written with putSerializable as a boxed Boolean, which getBoolean still
            // reads; a missing key gives false.
            entityFetched = savedInstanceState.getBoolean("SAVED_STATE_STORAGE_ENTITY_FETCHED");
        }
        navigationTab = (NavigationTab) getArguments().getSerializable("ARGS_NAVIGATION_TAB");
        isDeleteEnabled = UserSession.getInstance().preferences.getBoolean(R.string.is_delete_enabled, false);
        // Bound only after the entity, flags and delete preference are in place, since
        // bindOverview reads all of them.
        bindOverview(view);

        setHasOptionsMenu(true);
    }

    /**
     * Fills every row and action from storageEntity. It runs from onViewCreated, onEntityLoaded
     * and onServiceSuccess, so it must be repeatable; the updated, updated-by, created-by and
     * version rows are only ever made visible here, never hidden again. Several rows are looked up
     * through getView(), so the view must be attached when this runs.
     */
    private void bindOverview(View view) {

        final TextView fileNameView = (TextView) view.findViewById(R.id.info_page_overview_detail_type);
        final TextView fileSizeView = (TextView) view.findViewById(R.id.info_page_overview_detail_size);
        final TextView versionView = (TextView) view.findViewById(R.id.info_page_overview_detail_version);
        final TextView fileImageTypeView = (TextView) view.findViewById(R.id.info_page_overview_detail_type_image);

        final TextView folderLocationView = (TextView) view.findViewById(R.id.info_page_overview_detail_location_folder);

        final TextView createdView = (TextView) view.findViewById(R.id.info_page_overview_detail_created);
        final TextView createdByView = (TextView) view.findViewById(R.id.info_page_overview_detail_created_by);
        final TextView updatedView = (TextView) view.findViewById(R.id.info_page_overview_detail_updated);
        final TextView updatedByView = (TextView) view.findViewById(R.id.info_page_overview_detail_updated_by);

        final TextView userNameView = (TextView) view.findViewById(R.id.info_page_overview_detail_user_name);
        final TextView serverUrlView = (TextView) view.findViewById(R.id.info_page_overview_detail_server_url);

        final View userNameViewContainer = view.findViewById(R.id.info_page_overview_detail_user_name_container);
        final View serverUrlViewContainer = view.findViewById(R.id.info_page_overview_detail_server_url_container);

        final View sourceViewContainer = view.findViewById(R.id.info_page_overview_detail_source_container);
        final TextView sourceView = (TextView) view.findViewById(R.id.info_page_overview_detail_source);


        // For an external site entity the user name and server URL are fetched asynchronously from
        // the content resolver; the callback receives both text views and their containers to fill
        // them in later.
        if (isBuzzsawStorage()) {
            ExternalStorageHelper.getExternalStorageDetailsAsync(getActivity().getContentResolver(), storageEntity.externalSite,
                    new StorageInfoFragment$10(this, userNameView, serverUrlView, userNameViewContainer, serverUrlViewContainer));
        }

        final View externalActions = view.findViewById(R.id.info_page_external_actions);
        final View actionsDisconnetcFromBuzzSaw = view.findViewById(R.id.info_page_actions_disconnect);
        final View actionsConnectToBuzzSaw = view.findViewById(R.id.info_page_actions_connect);


        // Buzzsaw entities show the external-actions block with both disconnect and connect
        // buttons.
        if (isBuzzsawStorage()) {
            externalActions.setVisibility(View.VISIBLE);
            actionsDisconnetcFromBuzzSaw.setVisibility(View.VISIBLE);

            actionsDisconnetcFromBuzzSaw.setOnClickListener(new StorageInfoFragment$6(this));

            actionsConnectToBuzzSaw.setVisibility(View.VISIBLE);
            // Connect opens PortalMainActivity with the entity's external site as the portal URL.
            actionsConnectToBuzzSaw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PortalMainActivity.class);
                    intent.putExtra(PortalMainActivity.ARG_PORTAL_URL, storageEntity.externalSite);
                    startActivity(intent);
                }
            });
        }

        // Actions
        if (storageEntity != null) {

            // Type 1 is treated as a file; it picks the delete confirmation text and the file
            // flags that deleteStorageEntity sends.
            final boolean isFile = storageEntity.type == 1;
            boolean shouldShowActionsPanel = false;

            // Disabled delete button initially
            final TextView deleteText = (TextView) view.findViewById(R.id.info_page_actions_storage_delete_text);
            // The delete row starts disabled on every bind; only enableDeleteButton turns it on
            // again.
            final View deleteWrapper = view.findViewById(R.id.info_page_actions_storage_delete_wrapper);

            deleteText.setText(getString(R.string.info_panel_overview_delete_item));

            deleteWrapper.setEnabled(false);

            // Deletion needs both the user preference and the entity's own canDelete permission.
            if (isDeleteEnabled) {
                if (storageEntity.canDelete()) {
                    shouldShowActionsPanel = true;
                    enableDeleteButton();

                    deleteWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Asks for confirmation first, with file or folder wording; Cancel
                            // only dismisses, and the positive button sends the delete.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(isFile ? getString(R.string.confirm_delete) : getString(R.string.confirm_delete_folder))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.pane_context_button_delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            deleteStorageEntity();
                                        }
                                    }).show();
                        }
                    });
                }
            }

            // --- File Sharing
            if (storageEntity instanceof FileEntity) {
                final FileEntity fileEntity = (FileEntity) storageEntity;
                final View shareLinkButton = view.findViewById(R.id.info_page_actions_share_link);
                // Sharing needs a non-empty permalink; without one the button's visibility is left
                // as it is.
                if (!TextUtils.isEmpty(fileEntity.permalink)) {
                    shouldShowActionsPanel = true;
                    shareLinkButton.setVisibility(View.VISIBLE);

                    shareLinkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Sends the permalink as plain text with the file name as subject,
                            // through a chooser also titled with the name.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileEntity.name);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, fileEntity.permalink);
                            startActivity(Intent.createChooser(shareIntent, fileEntity.name));
                        }
                    });
                }
            }

            final View publicLinkButton = view.findViewById(R.id.info_page_actions_public_link);
            // Shown only for files that allow public links; this button does not set
            // shouldShowActionsPanel.
            if (storageEntity instanceof FileEntity && storageEntity.canSharePublicLink()) {
                publicLinkButton.setVisibility(View.VISIBLE);

                publicLinkButton.setOnClickListener(new StorageInfoFragment$13(this));

            } else {
                publicLinkButton.setVisibility(View.GONE);
            }


            final View inviteToProjectButton = view.findViewById(R.id.info_page_actions_invite_to_project);
            // The invite button is shown or hidden purely on canInviteToProject.
            if (storageEntity.canInviteToProject()) {
                shouldShowActionsPanel = true;
                inviteToProjectButton.setVisibility(View.VISIBLE);

                inviteToProjectButton.setOnClickListener(new StorageInfoFragment$14(this));
            } else {
                inviteToProjectButton.setVisibility(View.GONE);
            }

            // --- File Actions
            if (storageEntity instanceof FileEntity && !StorageEntity.EntitySource.Fusion.equals(storageEntity.entitySource)) {

                // Applies to files from any source except Fusion; both action rows are shown for
                // them, enabled or not.
                final View actionsOpenInWrapper = view.findViewById(R.id.info_page_actions_open_in);
                final View actionsDownloadWrapper = view.findViewById(R.id.info_page_actions_download);

                final TextView actionsOpenInText = (TextView) view.findViewById(R.id.info_page_actions_open_in_text);
                final ImageView actionsOpenInIcon = (ImageView) view.findViewById(R.id.info_page_actions_open_in_icon);

                final TextView actionsDownloadText = (TextView) view.findViewById(R.id.info_page_actions_download_text);
                final ImageView actionsDownloadIcon = (ImageView) view.findViewById(R.id.info_page_actions_download_icon);

                actionsOpenInWrapper.setVisibility(View.VISIBLE);
                actionsDownloadWrapper.setVisibility(View.VISIBLE);

                shouldShowActionsPanel = true;
                final FileEntity fileEntity = (FileEntity) storageEntity;
                // Example: a file from the arguments with no fetch yet has entityFetched false, so
                // both actions are drawn disabled with no listener until onServiceSuccess rebinds.
                if (entityFetched && fileEntity.downloadMetaData != null) {

                    actionsOpenInText.setEnabled(true);
                    actionsOpenInIcon.setImageResource(R.drawable.data_info_openin);

                    actionsDownloadText.setEnabled(true);
                    actionsDownloadIcon.setImageResource(R.drawable.data_info_download);

                    // The delete check is repeated here for the fetched file, with the same
                    // preference and canDelete rule as above.
                    if (isDeleteEnabled) {
                        if (fileEntity.canDelete()) {
                            enableDeleteButton();
                        }
                    }

                    final View.OnClickListener action = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // One listener serves both rows; comparing the clicked view with the
                            // open-in row decides whether the finished download is opened.
                            shouldOpenFileInView = v == actionsOpenInWrapper;
                            requestDownload();
                        }
                    };

                    actionsOpenInWrapper.setOnClickListener(action);
                    actionsDownloadWrapper.setOnClickListener(action);

                } else {
                    actionsOpenInText.setEnabled(false);
                    actionsOpenInIcon.setImageResource(R.drawable.data_info_openin_disabled);

                    actionsDownloadText.setEnabled(false);
                    actionsDownloadIcon.setImageResource(R.drawable.data_info_download_disabled);

                    // After a fetch with no download metadata a tap explains the failure; before
                    // any fetch no listener is attached here.
                    if (entityFetched) {
                        View.OnClickListener action = new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Toast.makeText(getActivity(), R.string.info_panel_downloading_file_failed, Toast.LENGTH_LONG).show();
                            }
                        };
                        actionsOpenInWrapper.setOnClickListener(action);
                        actionsDownloadWrapper.setOnClickListener(action);
                    }
                }
            }
            // The actions header appears only if some branch above found an action to show.
            view.findViewById(R.id.info_panel_actions_header).setVisibility(shouldShowActionsPanel ? View.VISIBLE : View.GONE);
        }

        // Location / Folder
        if (!TextUtils.isEmpty(storageEntity.parent)) {

            // Check parent folder
            storageEntity.getParentFolderName(getActivity().getContentResolver(), new StorageInfoFragment$1(this, folderLocationView));

        } else {
            hideLocationFolder();
        }

        // Created at
        if (storageEntity.created_ms > 0) {
            // created_ms must be positive to be formatted; a zero value hides the whole created
            // row.
            createdView.setText(DateFormatter.formatDate(getContext(), storageEntity.created_ms, true));
        } else {
            getView().findViewById(R.id.info_page_overview_detail_created_container).setVisibility(View.GONE);
        }

        // Source
        if (storageEntity.entitySource != null && storageEntity.entitySource.equals(StorageEntity.EntitySource.Buzzsaw) && storageEntity.externalSite != null) {
            sourceView.setText(SearchSourceLabels.getSearchSourceLabel(getActivity(), storageEntity.entitySource));
            sourceViewContainer.setVisibility(View.VISIBLE);

        } else {
            sourceViewContainer.setVisibility(View.GONE);
        }

        // Updated
        if (storageEntity.lastModified != null) {
            // Compares the boxed created and modified times by value. Example: created 1000 and
            // modified 1000 means the item was never changed, so the updated rows stay as they
            // are.
            if (!storageEntity.created_ms.equals(storageEntity.lastModified.modified_ms)) {

                // -- Updated
                if (storageEntity.lastModified.modified_ms > 0) {
                    // Only a positive modified time is shown, so a zero timestamp never appears as
                    // a date.
                    updatedView.setText(DateFormatter.formatDate(getContext(), storageEntity.lastModified.modified_ms, true));
                    getView().findViewById(R.id.info_page_overview_detail_updated_container).setVisibility(View.VISIBLE);
                }

                // -- Updated by
                if (storageEntity.lastModified.userInfo != null) {
                    updatedByView.setText(storageEntity.lastModified.userInfo.getFullName());
                    getView().findViewById(R.id.info_page_overview_detail_updated_by_container).setVisibility(View.VISIBLE);
                }

            }
        } else if (storageEntity.getLastModified() > 0 && storageEntity.getLastModified() != storageEntity.created_ms) {
            // -- Updated
            updatedView.setText(DateFormatter.formatDate(getContext(), storageEntity.getLastModified()));
            getView().findViewById(R.id.info_page_overview_detail_updated_container).setVisibility(View.VISIBLE);
        }

        // Created by
        if (storageEntity.ownerEntity != null) {
            // The creator name comes from the owner entity and is shown only when one is present.
            createdByView.setText(storageEntity.ownerEntity.getFullName());
            getView().findViewById(R.id.info_page_overview_detail_created_by_container).setVisibility(View.VISIBLE);
        }

        // --- Detail Info
        if (storageEntity instanceof FileEntity) {

            final ViewGroup sizeViewRow = (ViewGroup) view.findViewById(R.id.info_page_overview_detail_size_row);
            // Fusion 360 files hide the size row; every other file shows it.
            if(FileTypeHelper.isFusion360Type(((FileEntity) storageEntity).getMimeType())){
                sizeViewRow.setVisibility(View.GONE);
            }else{
                sizeViewRow.setVisibility(View.VISIBLE);
            }
            final FileEntity fileEntity = (FileEntity) storageEntity;

            // -- Version
            // Check entity source
            if (fileEntity.version_id != null && !fileEntity.version_id.isEmpty() && !StorageEntity.EntitySource.Nitrogen.equals(storageEntity.entitySource)) {
                versionView.setText(fileEntity.version_id);
                getView().findViewById(R.id.info_page_overview_detail_version_row).setVisibility(View.VISIBLE);
            }

            // -- File type / Size
            int fileExtensionIndex = -1;
            if (!TextUtils.isEmpty(fileEntity.name)) {
                // The last dot marks the extension. Example: "model.v2.dwg" gives index 8 and
                // extension "dwg", shown as "DWG". A name with no dot gives -1 and one like
                // ".hidden" gives 0, so neither counts as having an extension.
                fileExtensionIndex = fileEntity.name.lastIndexOf('.');
            }
            if (fileExtensionIndex > 0) {
                // File name with extension
                String fileExtension = fileEntity.name.substring(fileExtensionIndex + 1);
                fileNameView.setText(String.format(fileNameView.getResources().getString(R.string.info_panel_overview_detail_file_type_format), fileExtension.toUpperCase()));
            } else {
                // Without an extension, Fusion files get their own type label and all others the
                // unknown label.
                if (fileEntity.entitySource == StorageEntity.EntitySource.Fusion) {
                    fileNameView.setText(getString(R.string.info_panel_overview_detail_file_type_f3d));
                } else {
                    fileNameView.setText(fileNameView.getResources().getString(R.string.info_panel_overview_detail_file_type_unknown));
                }
            }

            fileSizeView.setText(fileEntity.readableSize());

            // The icon is looked up by the upper-cased extension taken from the name and mime
            // type, in the info-panel icon set, for the entity's source.
            fileImageTypeView.setBackgroundResource(
                    FileTypeRegistry.getFileIcon(FileTypeHelper.getFileExtension(fileEntity.name, fileEntity.getMimeType()).toUpperCase(), FileTypeIcons.INFO_PANEL,
                            fileEntity.entitySource).resId);
        } else if (storageEntity instanceof FolderEntity) {

            // Folders never show a size.
            final ViewGroup sizeViewRow = (ViewGroup) view.findViewById(R.id.info_page_overview_detail_size_row);
            sizeViewRow.setVisibility(View.GONE);

            final FolderEntity folderEntity = (FolderEntity) storageEntity;

            // The folder label is chosen in order: Buzzsaw site, A360 Drive (a Nitrogen entity
            // directly under the root storage ID), project entity, folder type -1 or 2 as project,
            // else plain folder.
            int folderType = R.string.info_panel_overview_detail_file_folder;
            if (isBuzzsawStorage()) {
                folderType = R.string.info_panel_overview_detail_file_buzzsaw_site;
            } else {
                final boolean isA360DriveFolder;
                isA360DriveFolder = storageEntity.parent != null && storageEntity.parent.equals("A360_Android_root_storage_ID") && storageEntity.entitySource.equals(StorageEntity.EntitySource.Nitrogen);
                if (isA360DriveFolder) {
                    folderType = R.string.info_panel_overview_detail_file_a360_drive;
                } else {
                    if (storageEntity instanceof ProjectEntity) {
                        folderType = R.string.info_panel_overview_detail_file_folder_project;
                    } else {
                        switch (folderEntity.type) {
                            case -1:
                            case 2:
                                folderType = R.string.info_panel_overview_detail_file_folder_project;
                                break;
                            default:
                                folderType = R.string.info_panel_overview_detail_file_folder;
                        }
                    }
                }
            }

            fileNameView.setText(getString(folderType));
        }
    }

    private boolean isBuzzsawStorage() {
        // All four conditions must hold: a set parent equal to the root storage ID, an external
        // site, and the Buzzsaw source. entitySource is read last, only after the other checks
        // pass.
        return storageEntity != null &&
                storageEntity.parent != null &&
                storageEntity.parent.equals("A360_Android_root_storage_ID") && storageEntity.externalSite != null
                && storageEntity.entitySource.equals(StorageEntity.EntitySource.Buzzsaw);
    }

    final void hideLocationFolder() {
        // Does nothing when the view is gone or the layout lacks the location container.
        if (getView() != null && getView().findViewById(R.id.info_page_overview_detail_location_folder_container) != null) {
            getView().findViewById(R.id.info_page_overview_detail_location_folder_container).setVisibility(View.GONE);
        }
    }

    // Sends the delete action for the entity; the tab tells whether it came from Offline or Recent
    private void deleteStorageEntity() {
        // The flag goes both into the delete intent and to DeleteContentCallback.
        boolean fromOfflineOrRecent = navigationTab == NavigationTab.Offline || navigationTab == NavigationTab.Recent;
        FragmentActivity activity = getActivity();
        StorageEntity entity = storageEntity;
        // Passed inside DeleteContentCallback, which decides when these two methods are called.
        ServiceCallback onDeleted = new ServiceCallback() {
            @Override
            public void onServiceFailure(int errorCode, String msg) {
                // DeleteContentCallback tells the user what failed
            }

            @Override
            public void onServiceSuccess(Bundle data) {
                // On completion the activity's result is RESULT_OK and the panel closes, but only
                // while it is still attached.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    HomeBus.closeInfoPanel();
                }
            }
        };
        // The cast below runs only when type is 1, so a type-1 entity must be a FileEntity here;
        // for folders isReadyForOffline is always false.
        boolean isFile = entity.type == 1;
        boolean isReadyForOffline = isFile && ((FileEntity) entity).isReadyForOffline;
        // The delete request carries the entity and the tab flag; the callback also gets the file
        // and offline flags.
        IntentAccessor.send(activity, StorageActionsService.createDeleteIntent(activity, entity, fromOfflineOrRecent),
                new DeleteContentCallback(onDeleted, activity, isFile, fromOfflineOrRecent, isReadyForOffline));
    }

    private void requestDownload() {
        // A true return lets the download start at once; otherwise nothing happens here, and the
        // DOWNLOAD_INFO_PANEL case in onRequestPermissionsResult starts it once permission is
        // granted.
        if (PermissionHelper.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionType.DOWNLOAD_INFO_PANEL)) {
            downloadFile();
        }
    }

    private void cancelPendingDownload() {
        // Zero means there is nothing to cancel; after cancelling, the id is cleared so later
        // completion checks ignore that download.
        if (pendingDownloadId != 0) {
            DownloadHelper.cancelDownload(getActivity(), pendingDownloadId);
            pendingDownloadId = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The entity is saved under two keys; onViewCreated reads both, the second one last. The
        // tab is also saved, but onViewCreated takes it from the arguments.
        if (storageEntity != null) {
            outState.putSerializable("SAVED_STORAGE_ENTITY", storageEntity);
        }
        outState.putBoolean("SHOULD_OPEN_FILE_IN_VIEW", shouldOpenFileInView);

        outState.putBoolean("SAVED_STATE_RIGHT_DRAWER_SHOWING", rightDrawerShowing);
        outState.putSerializable("ARGS_NAVIGATION_TAB", navigationTab);
        outState.putSerializable("SAVED_STATE_STORAGE_ENTITY", storageEntity);
        // Stored as a serializable Boolean; onViewCreated reads it back with getBoolean.
        outState.putSerializable("SAVED_STATE_STORAGE_ENTITY_FETCHED", entityFetched);
        outState.putLong("SAVED_STATE_PENDING_DOWNLOAD_ID", pendingDownloadId);
    }

    final void downloadFile() {
        // Integer division truncates. Example: 11,000,000 bytes is 10,742 KB and then 10 MB, which
        // is not over 10, so no prompt; 15,728,640 bytes gives 15 and prompts when the network
        // type is 2.
        final int sizeInMb = this.storageEntity.sizeInBytes / 1024 / 1024;
        final int networkType = HttpRequests.getNetworkType(getActivity());
        // ask for confirmation when a file over 10 MB is downloaded on network type 2

        if (sizeInMb > 10 && networkType == 2) {
            // The message includes the size in MB; Yes continues the download, No drops it.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.info_panel_downloading_file_size_too_big, String.valueOf(sizeInMb)))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            startLoadingAnimation();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            startLoadingAnimation();
        }

    }

    public void openFile(File file) {
        // Views the local file with the mime type derived from the entity, which must be a
        // FileEntity, and grants read access to the handler.
        final Intent target = new Intent(android.content.Intent.ACTION_VIEW);
        String mimetype = FileTypeHelper.getMimeType((FileEntity) storageEntity);

        target.setDataAndType(Uri.fromFile(file), mimetype);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Checking for a handler first avoids ActivityNotFoundException and shows a toast when no
        // app can open this type.
        if (target.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(target);
        } else {
            Toast.makeText(getActivity(), R.string.info_panel_no_activity_found_to_open_file, Toast.LENGTH_LONG).show();
        }
    }

    public void startLoadingAnimation() {
        // The "downloading" toast is shown only for a plain download while attached and online;
        // the open-in path shows a progress dialog in startDownload instead.
        if (getActivity() != null && !shouldOpenFileInView && HttpRequests.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.info_panel_downloading_file_download_process, Toast.LENGTH_LONG).show();
        }

        FileEntity fileEntity = ((FileEntity) storageEntity);

        // downloadMetaData is non-null here, because the only listeners that lead here are
        // attached when it is set. With a refresh action the service first fetches fresh download
        // data and its callback gets the result; without one the stored data is used directly.
        NovaActions.NovaSingleAction refreshAction = fileEntity.downloadMetaData.getRefreshAction();
        if (refreshAction != null) {
            final Intent intent = StorageService.getRefreshDownloadDataIntent(getActivity(), fileEntity.id, refreshAction, fileEntity.externalSite);
            IntentAccessor.send(getActivity(), intent, new StorageInfoFragment$17(this));
        } else {
            startDownload(fileEntity.downloadMetaData);
        }
    }

    final void startDownload(DownloadFileData downloadMetaData) {
        FileEntity fileEntity = ((FileEntity) storageEntity);
        // Stores the given metadata on the entity so the URL and headers read below, and any later
        // download, use it.
        fileEntity.downloadMetaData = downloadMetaData;

        try {
            String mimeType = FileTypeHelper.getMimeType(fileEntity);
            Log.wtf(className, "Mime type to download " + mimeType);

            // The last argument passes the open-in flag to the download helper along with URL,
            // name, mime type and headers.
            long downloadId = DownloadHelper.enqueueDownload(getActivity(),
                    fileEntity.downloadMetaData.url,
                    fileEntity.name,
                    mimeType,
                    fileEntity.downloadMetaData.getHeaders(),
                    shouldOpenFileInView);

            // Only open-in downloads are tracked; a plain download's id is not kept, so its
            // completion broadcast is ignored here.
            if (shouldOpenFileInView) {
                pendingDownloadId = downloadId;

                // show progress dialog and wait for download completed broadcast
                progressDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.downloading_title)).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // cancel handler
                        cancelPendingDownload();
                    }
                }).setCancelable(true).create();
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (debug2) {
                            Log.wtf(className, "Overview download cancelled ");
                        }

                        // Clearing the id means a later completion broadcast for this download no
                        // longer matches.
                        cancelPendingDownload();

                        // stop opening the file once it is downloaded
                        shouldOpenFileInView = false;
                    }
                });
                progressDialog.show();
            }
        } catch (IllegalStateException ex) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.info_panel_downloading_file_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (debug2) {
            Log.wtf(className, "un-register download receiver");
        }

        // Pairs with registerReceiver in onResume, so completions are only handled while resumed;
        // pendingDownloadId is kept for the check on resume.
        getActivity().unregisterReceiver(downloadReceiver);

        // The progress dialog is dropped on pause; a pending download still opens on resume if it
        // has finished by then.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onRequestPermissionsResult(final SelectionEvent event) {

        // event.type is read as a PermissionType ordinal and event.ids as the grant results; only
        // the first result is checked. Example: an empty ids array counts as denied and posts the
        // snackbar.
        final PermissionType permissionType = PermissionType.values()[event.type];

        switch (permissionType) {

            case DOWNLOAD_INFO_PANEL:
                if (event.ids.length > 0 && event.ids[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile();
                } else {
                    SnackbarBus.postPermissionDenied(getString(permissionType.titleRes));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the opener's flag whenever the fragment comes back to the foreground.
        actionManager.isOpening = false;

        if (debug2) {
            Log.wtf(className, "register download receiver + check for download");
        }

        // Listens for DownloadManager's completion broadcast while resumed.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // A download may have finished while paused, when no receiver was registered, so the
        // pending id is checked right away; with no pending id it returns at once.
        handleDownloadedFile(pendingDownloadId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Permission results from the bus reach this fragment only between onStart and onStop.
        SelectionBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SelectionBus.getInstance().unregister(this);
    }

    private void handleDownloadedFile(long id) {
        // no download in progress, just exit
        if (pendingDownloadId == 0 || id != pendingDownloadId) {
            if (debug2) {
                Log.wtf(className, "handleDownloadedFile - ignore - mDownloaded 0");
            }
            return;
        }

        // The helper returns a map holding the local file name and the DownloadManager status; the
        // status is unboxed from an Integer.
        HashMap<String, Object> downloadResult = DownloadHelper.getDownloadInfo(getActivity(), id);
        String fileName = (String) downloadResult.get("local_filename");
        int downloadStatus = (Integer) downloadResult.get("download_status");

        if (debug2) {
            Log.wtf(className, "download id - " + id + " status - " + downloadStatus + " found in : " + fileName);
        }

        // Only a successful download with a local file name is opened; any other status leaves the
        // id pending and the dialog up, so a later broadcast or resume checks again.
        if (fileName != null && downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            if (debug2) {
                Log.wtf(className, "handleDownloadedFile - mDownloaded found - save and open");
            }

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Stores the local path in the entity's row asynchronously.
            ContentValues values = new ContentValues();
            values.put("local_download_path", fileName);
            ((FileEntity) storageEntity).updateEntityInAsync(getActivity().getContentResolver(), values);

            // The id is cleared before opening so a repeated broadcast or a later resume does not
            // open the file again.
            pendingDownloadId = 0;
            openFile(new File(fileName));
        }
    }

    /**
     * Forwards each completion broadcast's download id; handleDownloadedFile drops any id that is
     * not the pending one. A missing extra reads as -1 and is ignored.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) {
                if (debug2) {
                    Log.wtf(className, "Download receiver : no intent passed");
                }
                return;
            }
            if (debug2) {
                Log.wtf(className, "Download receiver onReceive " + intent.getAction());
            }

            // Grab extra download info
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId != -1) {
                StorageInfoFragment.this.handleDownloadedFile(downloadId);
            } else {
                if (debug2) {
                    Log.wtf(className, "Download receiver onReceive download id is -1");
                }
            }
        }
    };

    /**
     * Looks the delete views up through getView, so it does nothing without a view; it enables and
     * shows the row, enables the text, and switches to the active icon.
     */
    private void enableDeleteButton() {
        View v = getView();
        if (v != null) {
            View deleteWrapper = v.findViewById(R.id.info_page_actions_storage_delete_wrapper);
            ImageView deleteIcon = (ImageView) v.findViewById(R.id.info_page_actions_storage_delete_icon);
            View deleteText = v.findViewById(R.id.info_page_actions_storage_delete_text);
            if (deleteWrapper != null) {
                deleteWrapper.setEnabled(true);
                deleteWrapper.setVisibility(View.VISIBLE);
                if (deleteText != null) {
                    deleteText.setEnabled(true);
                }
                if (deleteIcon != null) {
                    deleteIcon.setImageResource(R.drawable.ic_delete_blue);
                }
            }
        }
    }
}
