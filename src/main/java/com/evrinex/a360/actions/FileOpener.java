/*
 * Routes a FileEntity to the screen that can show it. Old-server files trigger data migration and
 * pending or syncing uploads are ignored. Sample designs go to the viewer with a built
 * SheetEntity, images and models open locally, and other files get a download dialog, after a
 * possible translated-format update for two entity sources. openPublicLink checks a public-link
 * response before taking the same paths. openLocalFile picks the viewer, image viewer, video
 * player or an external app, and updates last-access time and analytics.
 */
package com.evrinex.a360.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.main.ImageViewerActivity;
import com.evrinex.a360.ui.activities.main.VideoViewActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.ui.fragments.storage.DownloadDialogFragment;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.ContentInsertHandler;
import com.evrinex.a360.utils.DataMigrationHelper;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.expansion.ExpansionUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.responses.OpenPublicLinkResponse;

import java.io.File;
import java.util.Map;

public final class FileOpener {

    /**
     * Set at the start of openLocalFile; while it is true, further calls to openLocalFile return
     * immediately.
     */
    public boolean isOpening = false;

    /**
     * Checks run in a fixed order: old server version, upload in progress, sample design, image or
     * model, then everything else; the first that matches decides the outcome.
     */
    public final void openFile(FileEntity fileEntity, Activity activity) {

        // Old-server files are never opened here. With a network, migrate is attempted and a toast
        // asks the user to try again later, or reports an error when migrate returns false.
        if (fileEntity.isOldServerVersion()) {
            if (activity != null) {
                // data migration needs connectivity
                if (!HttpRequests.isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.data_migration_needs_connectivity_general, Toast.LENGTH_LONG).show();
                } else {
                    if (!DataMigrationHelper.migrate(activity, (A360Application) activity.getApplicationContext(), null)) {
                        Toast.makeText(activity, R.string.markup_open_file_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.data_migration_please_try_again_later, Toast.LENGTH_LONG).show();
                    }
                }
            }
            return;
        }
        // A file whose upload is pending or syncing is not opened; a wtf log entry is the only
        // trace.
        if (fileEntity.uploadStatus == UploadStatus.PENDING.getStatusCode()
                || fileEntity.uploadStatus == UploadStatus.SYNCING.getStatusCode()) {
            Log.wtf("OpenFileAction", "Return open file - upload status when opened "
                    + fileEntity.uploadStatus);
            return;
        }

        // remember the current offline status for the analytics
        AnalyticsHelper.setCachedStatus(fileEntity.id, fileEntity.isReadyForOffline);

        if (fileEntity.isSampleDesignFile) {
            final boolean isSampleDesignFileSource;

            // The open is tracked before the source is known; the source is logged in a separate
            // event below.
            AnalyticsHelper.trackFileOpened(fileEntity, activity);

            // build the analytics data
            Map<String, String> analyticsData = new android.support.v4.util.ArrayMap<String, String>();
            analyticsData.put(activity.getString(R.string.analytics_key_filename), fileEntity.sampleDesignAnalyticsFilename);

            // for the file, try the local file sample design file path
            String sampleDesignFile = ExpansionUtils.getSampleDesignFilePath(activity, fileEntity);

            // store the file source and url
            if(sampleDesignFile != null) {
                // A local path from the expansion files is used first; otherwise the server URL is
                // used, and isSampleDesignFileSource tells the viewer which kind it received.
                analyticsData.put(activity.getString(R.string.analytics_key_source), activity.getString(R.string.analytics_value_file_source_local));
                isSampleDesignFileSource = true;
            } else {
                sampleDesignFile = fileEntity.sampleDesignUrl;
                analyticsData.put(activity.getString(R.string.analytics_key_source), activity.getString(R.string.analytics_value_file_source_server));
                isSampleDesignFileSource = false;
            }

            // log the analytics data (filename and source)
            Analytics.logEvent(activity,
                    TrackingMode.MODE_ONE,
                    activity.getString(R.string.analytics_event_name_data_open_sample_designs_file),
                    analyticsData);
            // ... build a sheet entity for sample design file
            SheetEntity sheetEntity = new SheetEntity(sampleDesignFile);
            sheetEntity.title = fileEntity.sampleDesignTitle;
            // The sheet is always LMV; only its 2D or 3D type follows isSampleDesign2d.
            sheetEntity.mSheetFormat = SheetEntity.SheetFormat.LMV;
            if(fileEntity.isSampleDesign2d){
                sheetEntity.mSheetType = SheetEntity.SheetType.VIEW_2D;
            }else{
                sheetEntity.mSheetType = SheetEntity.SheetType.VIEW_3D;
            }

            // ... and open the file via view activity
            Intent intent = new Intent(activity, ViewerActivity.class);
            intent.putExtra(ViewerActivity.EXTRA_FILE_ENTITY_KEY,
                            (fileEntity));
            // These extras use literal keys, so the viewer has to read them with the same strings.
            intent.putExtra("INTENT_EXTRA_SAMPLE_DESIGN_SHEET_ENTITY", sheetEntity);
            // also set the flag whether the sample design is available locally
            intent.putExtra("INTENT_EXTRA_SAMPLE_DESIGN_IS_EMBEDDED", isSampleDesignFileSource);
            activity.startActivity(intent);
        } else if (FileTypeHelper.isImageFile(fileEntity)
                || fileEntity.isModelFile()) {
            // Images and models need no download step and go straight to openLocalFile.
            openLocalFile(fileEntity, activity);
        } else {

            // Only Nitrogen and Buzzsaw entities get the translated-format step; all other
            // entities fall through to the download dialog.
            if (fileEntity.entitySource != null &&
                    (fileEntity.entitySource == StorageEntity.EntitySource.Nitrogen || fileEntity.entitySource == StorageEntity.EntitySource.Buzzsaw)) {

                boolean canAddInTranslatedColumn = false;
                if (fileEntity != null) {

                    // FileTypeRegistry decides eligibility from the file name and MIME type
                    // against the supported_model_extensions resource.
                    if (FileTypeRegistry.isInStoredList(fileEntity.name, fileEntity.getMimeType(), activity, R.string.supported_model_extensions)) {
                        canAddInTranslatedColumn = true;
                    }
                }
                if (canAddInTranslatedColumn && activity != null) {

                    // ask the model to update their translatedFormat field
                    A360Application app = (A360Application) activity.getApplicationContext();
                    if (app != null && !TextUtils.isEmpty(app.getConfiguration().getString(R.string.nitrogen_translated_format, null))) {

                        // we have to know the translated format
                        String translatedFormat = app.getConfiguration().getString(R.string.nitrogen_translated_format, null);
                        if (!TextUtils.isEmpty(translatedFormat)) {
                            // we are interested only in FYSC and LMV translated format
                            if (translatedFormat.equalsIgnoreCase("Firefly")) {
                                // Only Firefly, case-insensitively, maps to FYSC, and LMV maps to
                                // LMV. Any other non-empty value leaves translatedFormats as it
                                // was, but still goes through setModelFields and the database
                                // insert.
                                fileEntity.translatedFormats = FileEntity.ModelType.FYSC.name();
                            } else if (translatedFormat.equalsIgnoreCase("LMV")) {
                                fileEntity.translatedFormats = FileEntity.ModelType.LMV.name();
                            }
                            // and then set build the fields in the entity that depend on the modelType and localLocation
                            fileEntity.setModelFields();
                            // and finally insert the object into the database
                            new ContentInsertHandler(activity.getContentResolver()).startInsert(1, null, FileEntity.CONTENT_URI, fileEntity.toContentValues());
                        }
                    }
                }

                // the translated format may have made it a model file
                if (fileEntity.isModelFile()) {
                    openLocalFile(fileEntity, activity);
                    return;
                }
            }

            // Activities of type FragmentActivity show the download dialog in place. Any other Activity starts
            // DownloadFileActivity, which hosts the same dialog.
            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                DownloadDialogFragment downFrag = DownloadDialogFragment.newInstance(fileEntity);
                // Non-cancelable, so the back button cannot dismiss the download.
                downFrag.setCancelable(false);
                // Added under the tag "dialog", the same tag DownloadFileActivity looks up after
                // recreation.
                fragmentActivity.getSupportFragmentManager().beginTransaction().add(downFrag, "dialog")
                        .commit();
            } else {
                activity.startActivity(DownloadFileActivity.createIntent(activity, fileEntity));
            }
        }
    }

    public final void openPublicLink(OpenPublicLinkResponse openPublicLinkResponse, Activity activity) {

        // The restricted toast covers three cases: no response, no fileInfo, or neither download
        // metadata nor a manifest.
        if (openPublicLinkResponse == null || openPublicLinkResponse.fileInfo == null) {
            Toast.makeText(activity, R.string.public_link_viewing_is_restricted, Toast.LENGTH_LONG).show();
        } else if (openPublicLinkResponse.fileInfo.getDownloadMetaData() == null
                && openPublicLinkResponse.manifest == null) {
            Toast.makeText(activity, R.string.public_link_viewing_is_restricted, Toast.LENGTH_LONG).show();
        } else if (openPublicLinkResponse.fileInfo.isModelFile()) {
            // go directly to viewer
            Intent intent = ViewerActivity.createIntent(activity, openPublicLinkResponse);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // TaskStackBuilder puts the viewer's declared parent activities beneath it, so Back
            // leads into the app rather than out of it.
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(intent).startActivities();
        } else {
            openFile(openPublicLinkResponse.fileInfo, activity);
        }
    }

    /**
     * Models open in the viewer and images in the image viewer. Any other file needs a local copy
     * and opens as video or through an external app. On success the open is tracked; on failure
     * the last-access time is reset to 0, so the file does not look recently opened.
     */
    public final void openLocalFile(FileEntity entity, Activity activity) {

        if (isOpening) {
            return;
        }
        boolean isOpeningSuccessful = true;
        try {
            isOpening = true;

            if (entity != null && activity != null && activity.getContentResolver() != null) {
                entity.setLastAccessToNow(activity.getContentResolver());
            }

            boolean isModelOpened = false;
            if (entity.isModelFile()) {
                isModelOpened = true;
                if (entity != null && activity.getContentResolver() != null) {
                    entity.setLastAccessToNow(activity.getContentResolver());
                }
                Intent intent = ViewerActivity.createIntent(activity, entity);
                // CLEAR_TOP reuses a viewer already in the task and closes the activities above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                entity.setLastAccessToNow(activity.getContentResolver());
            }
            if (!isModelOpened) {
                boolean isImageOpened = false;
                if (FileTypeHelper.isImageFile(entity)) {
                    isImageOpened = true;
                    Intent i = new Intent(activity, ImageViewerActivity.class);
                    i.putExtra(ImageViewerActivity.IMAGE_DATA_EXTRA, entity);
                    // Public-link images get a parent stack, as in openPublicLink; other images
                    // start on the current task.
                    if (entity.isPublicLink()) {
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        TaskStackBuilder.create(activity).addNextIntentWithParentStack(i).startActivities();
                    } else {
                        activity.startActivity(i);
                    }
                }

                if (!isImageOpened) {
                    // If the file is not locally available we cannot open it
                    if (entity != null && entity.localLocation == null) {
                        // A missing localLocation counts as a failure without any toast, unlike a
                        // missing file below.
                        isOpeningSuccessful = false;
                    } else {
                        // The existence check uses the path decoded by
                        // ImageViewerActivity.decodePath, while the video branches receive the raw
                        // localLocation.
                        File file = new File(ImageViewerActivity.decodePath(entity.localLocation));
                        // If the file is not locally available we cannot open it
                        if (!file.exists()) {
                            isOpeningSuccessful = false;
                            Toast.makeText(activity,
                                    activity.getResources().getString(R.string.file_error_type_not_supported),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String extension = FileTypeHelper.getEntityExtension(entity);
                            boolean isVideoOpened = false;

                            // Video is recognised only by the exact MIME string application/video.
                            // Media extensions use the in-app player; others go to an ACTION_VIEW
                            // intent typed video/.
                            if (entity.getMimeType().equals("application/video")) {

                                isVideoOpened = true;
                                if (FileTypeHelper.isMediaExtension(extension)) {
                                    Intent videoViewer = new Intent(activity, VideoViewActivity.class);
                                    videoViewer.putExtra("video_path", entity.localLocation);
                                    videoViewer.putExtra("video_name", entity.name);
                                    activity.startActivity(videoViewer);
                                } else {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(entity.localLocation));
                                    intent.setDataAndType(
                                            Uri.parse(entity.localLocation), "video/");
                                    activity.startActivity(intent);
                                }
                            }

                            // Non-video files go to openWithExternalApp. A false result marks
                            // failure and records both a failure event and an open failure for the
                            // native viewer; a video, or a successful external open, records
                            // success.
                            if (!isVideoOpened && !openWithExternalApp(file, extension, activity)) {
                                isOpeningSuccessful = false;
                                AnalyticsHelper.trackFileEvent(activity,
                                        R.string.analytics_value_status_failure,
                                        entity);
                                AnalyticsHelper.trackFileOpenFailure(activity,
                                        entity,
                                        null,
                                        R.string.analytics_value_viewer_native,
                                        R.string.analytics_value_category_format,
                                        0,
                                        R.string.analytics_value_description_format_native_viewer_not_supported_file,
                                        0,
                                        0,
                                        null,
                                        0,
                                        false);
                            } else {
                                AnalyticsHelper.trackFileEvent(activity,
                                        R.string.analytics_value_status_success,
                                        entity);
                            }
                        }


                    }
                }
            }

            // The sample-design branch of openFile does its own tracking, so this call covers only
            // files routed here.
            if (isOpeningSuccessful) {
                if (entity != null) {
                    AnalyticsHelper.trackFileOpened(entity, activity);
                }
            } else {
                if (entity != null && activity != null && activity.getContentResolver() != null) {
                    // remove the last time opened date. The file was not successfully opened.
                    entity.setLastAccess(activity.getContentResolver(), 0);
                }
            }
        } catch (Exception e) {
            // An exception from any step clears isOpening, so it does not block later calls.
            isOpening = false;
        }
    }

    /**
     * The MIME type comes from the lower-cased extension, so "PDF" is looked up as "pdf", with
     * application/octet-stream when it is unknown. If no activity accepts the intent,
     * startActivity throws; this returns false and shows a toast instead of letting the exception
     * escape.
     */
    private static boolean openWithExternalApp(File file, String extension, Activity activity) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(data, mimeType);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, activity.getText(R.string.file_error_type_not_supported), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
