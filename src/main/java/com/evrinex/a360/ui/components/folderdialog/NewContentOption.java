/*
 * Enum of the new-content menu choices, each carrying string, icon and view resource ids. start()
 * either hands folder creation to HomeBus or builds an intent for NewContentBaseActivity, first
 * looking up the folder entity asynchronously from the content provider unless the folder id is
 * empty or the root id. launch() then swaps in the option-specific activity, adds the source extra
 * and requests storage permission through PermissionHelper. While waiting, the constant stays
 * subscribed to SelectionBus so onRequestPermissionsResult can start the pending intent or post a
 * denial snackbar.
 */
package com.evrinex.a360.ui.components.folderdialog;

import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.SelectionBus;
import com.evrinex.a360.controller.events.SelectionEvent;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.ui.activities.newContent.CreateContentSource;
import com.evrinex.a360.ui.activities.newContent.NewContentBaseActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentChooseExistingPhotoActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentPickFileActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentTakePhotoActivity;
import com.evrinex.a360.ui.activities.newContent.NewContentUploadFileActivity;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.utils.PermissionHelper;
import com.evrinex.a360.utils.PermissionType;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.squareup.otto.Subscribe;

/**
 * Each constant is one shared instance, so pendingIntent holds the state of the latest start()
 * call for that option, and hostActivity holds its activity until that launch is done.
 */
public enum NewContentOption {

    UploadFile(R.string.create_content_upload_file, R.drawable.ic_add_uploadfile, R.id.new_content_item_upload_file),
    TakePhoto(R.string.create_content_take_photo, R.drawable.ic_add_takephoto, R.id.new_content_item_take_photo),
    ChooseExisting(R.string.create_content_choose_existing_photo, R.drawable.ic_add_choosephoto,
            R.id.new_content_item_choose_existing),

    CreateFolder(R.string.create_content_create_folder, R.drawable.ic_add_folder, R.id.new_content_item_create_folder);

    public final int stringRes;
    public final int iconRes;
    public final int viewId;

    Intent pendingIntent;
    private Activity hostActivity;

    NewContentOption(final int stringRes, final int iconRes, final int viewId) {
        this.stringRes = stringRes;
        this.iconRes = iconRes;
        this.viewId = viewId;
    }

    /**
     * The entity takes precedence over the id, and an empty or null folderId adds nothing: with
     * entity null and folderId "", the intent carries no folder extra at all.
     */
    public static Intent createIntent(final Context context, final FolderEntity entity, final String folderId) {

        final Intent intent = new Intent(context, NewContentBaseActivity.class);
        if (entity != null) {
            intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ENTITY, entity);
        } else if (!TextUtils.isEmpty(folderId)) {
            intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, folderId);
        }
        return intent;
    }

    /**
     * Reads pendingIntent and hostActivity, so start() must set both first. Options are matched by
     * stringRes, and CreateFolder falls through to the early return without launching.
     */
    final void launch() {
        if (iconRes != 0) {
            Class<?> activityClass;
            NewContentOption option;
            CreateContentSource source;
            if (stringRes == TakePhoto.stringRes) {
                option = TakePhoto;
                activityClass = NewContentTakePhotoActivity.class;
                source = CreateContentSource.TAKE_PHOTO;
            } else if (stringRes == ChooseExisting.stringRes) {
                option = ChooseExisting;
                activityClass = NewContentChooseExistingPhotoActivity.class;
                source = CreateContentSource.CHOOSE_PHOTO;
            } else if (stringRes == UploadFile.stringRes) {
                option = UploadFile;
                activityClass = NewContentPickFileActivity.class;
                source = CreateContentSource.UPLOAD_FILE;
            } else {
                return;
            }

            // Replaces the NewContentBaseActivity target set by createIntent with the activity for
            // this option, keeping the folder extras already on the intent.
            pendingIntent.setComponent(new ComponentName(hostActivity, activityClass));
            pendingIntent.putExtra("EXTRA_UPLOAD_FILE_SOURCE", source);
            if ((option == TakePhoto) || (option == ChooseExisting) || (option == UploadFile)) {
                // Stays registered until the permission result arrives, unless the permission is already granted
                SelectionBus.getInstance().register(this);
                // The chosen type is also what the result event carries back, and its titleRes
                // supplies the denial message in onRequestPermissionsResult.
                PermissionType permissionType = null;
                if (option == TakePhoto) {
                    permissionType = PermissionType.TAKE_PHOTO;
                } else if (option == ChooseExisting) {
                    permissionType = PermissionType.CHOOSE_FILE;
                } else if (option == UploadFile) {
                    permissionType = PermissionType.UPLOAD_FILE;
                }
                if (permissionType != null) {
                    // All three options ask for WRITE_EXTERNAL_STORAGE, differing only in the
                    // PermissionType passed along.
                    final boolean shouldAsk = PermissionHelper.requestPermission(hostActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionType);
                    // On true the launch happens immediately and the bus subscription is dropped;
                    // on false the option waits registered for a SelectionEvent.
                    if (shouldAsk) {
                        SelectionBus.getInstance().unregister(this);
                        hostActivity.startActivity(pendingIntent);
                        // Drops the activity reference once the intent is started so the enum
                        // constant does not keep it alive.
                        hostActivity = null;
                    }
                }
            } else {
                hostActivity.startActivity(pendingIntent);
                hostActivity = null;
            }
        }
    }

    /**
     * hostActivity is stored before the iconRes check and is cleared when nothing is launched.
     * CreateFolder is delegated; every other option builds an intent and launches.
     */
    public final void start(final FragmentActivity activity, final String folderId,
            final StorageEntity.EntitySource sourceType) {

        hostActivity = activity;
        if (iconRes == 0) {
            hostActivity = null;
            return;
        }

        // Compared by stringRes like launch(); the activity is cleared because HomeBus performs
        // the folder creation and nothing is launched from here.
        if (stringRes == CreateFolder.stringRes) {
            hostActivity = null;
            HomeBus.createFolder(folderId, sourceType);
        } else {
            // The root storage has no cached folder entity to look up
            if (TextUtils.isEmpty(folderId) || "A360_Android_root_storage_ID".equals(folderId)) {
                pendingIntent = createIntent(activity, null, folderId);
                launch();
            } else {
                // Looks up the StorageEntity row whose _id equals folderId; onQueryComplete is
                // delivered on the thread that created the handler, so launch() runs there.
                new AsyncQueryHandler(hostActivity.getContentResolver()) {

                    @Override
                    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
                        super.onQueryComplete(token, cookie, cursor);

                        FolderEntity entity = null;
                        // With no matching row the entity stays null and createIntent falls back
                        // to putting the folderId extra.
                        if (cursor != null && cursor.moveToFirst()) {
                            entity = BaseEntity.createFromCursor(FolderEntity.class, cursor);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // pendingIntent must be assigned before launch(), which reads it.
                        pendingIntent = createIntent(activity, entity, folderId);
                        launch();
                    }

                }.startQuery(0, null, StorageEntity.CONTENT_URI, null, "_id = ? ", new String[] {
                    folderId,
                }, null);
            }
        }
    }

    @Subscribe
    public final void onRequestPermissionsResult(final SelectionEvent selectionEvent) {
        // The event type is an ordinal of PermissionType; events of other types fall outside the
        // switch and leave the subscription in place.
        switch (PermissionType.values()[selectionEvent.type]) {
            case UPLOAD_FILE:
            case CHOOSE_FILE:
            case TAKE_PHOTO:
                SelectionBus.getInstance().unregister(this);
                if (hostActivity != null) {
                    // Only the first result is checked, and an empty ids array counts as denied.
                    if (selectionEvent.ids.length > 0 && selectionEvent.ids[0] == PackageManager.PERMISSION_GRANTED) {
                        hostActivity.startActivity(pendingIntent);
                    } else {
                        final String failureMessage = hostActivity.getString(PermissionType.values()[selectionEvent.type].titleRes);
                        SnackbarBus.postPermissionDeniedSilently(failureMessage);
                    }
                }
                // Cleared on both grant and denial, so a later event for this constant starts
                // nothing.
                hostActivity = null;
                break;
        }

    }
}
