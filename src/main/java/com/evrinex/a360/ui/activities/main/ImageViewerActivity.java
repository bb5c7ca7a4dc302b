/*
 * Shows one image file full screen with pinch zoom, downloading it first when needed. The
 * FileEntity passed in the intent seeds a CursorLoader on that file's row. Each loader result
 * replaces the entity and, from its downloadResult, either starts a download through
 * UiDownloadHelper, shows the local file through ImageLoader, or gives up with a toast. The
 * downloadStarted flag, kept across recreation, keeps the activity from starting a second
 * download. Taps toggle the action bar, and leaving by back or up cancels a download that is still
 * pending or in progress.
 */
package com.evrinex.a360.ui.activities.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.actions.ContentDeleter;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.ui.fragments.invite.PublicLinkFragment;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.a360.utils.ShareAnalytics;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.network.HttpRequests;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.sdk.controller.session.AccountSession;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadFileService;
import com.evrinex.sdk.controller.service.content.DownloadFile.DownloadListener;
import com.evrinex.sdk.controller.service.content.DownloadFile.UiDownloadHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.ModelMessageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ImageViewerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    /**
     * The simple class name, used as the log tag and as the prefix of the intent extra key.
     */
    static final String TAG = ImageViewerActivity.class.getSimpleName();

    /**
     * Key of the serializable FileEntity that a caller must put in the starting intent.
     */
    public static final String IMAGE_DATA_EXTRA = TAG + "image_data";
    /**
     * Bundle key under which downloadStarted survives recreation.
     */
    private static final String IS_DOWNLOAD_STARTED = "IS_DOWNLOAD_STARTED";

    private ImageView imageView;
    ProgressBar progressBar;
    /**
     * Starts as the intent's copy and is replaced by the freshly read row on every loader result,
     * so callbacks that read the field see the newest state.
     */
    FileEntity entity;
    /**
     * Once true, onLoadFinished no longer starts a download and treats a Failed status as final.
     */
    private boolean downloadStarted;
    /**
     * Set when the server reports that the file is still being translated. The next failure is then
     * tracked in analytics as "in translation" instead of as a failure, and the flag is cleared.
     */
    boolean translationPending = false;
    PhotoViewAttacher photoViewAttacher;
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is required: without it entity is null and reading its name on the next line
        // throws.
        entity = (FileEntity) getIntent().getSerializableExtra(IMAGE_DATA_EXTRA);

        String filename = entity.name;

        getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(filename);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_image_viewer);

        // start the loader
        getSupportLoaderManager().initLoader(0, null, this);

        ((RelativeLayout) findViewById(R.id.activity_image_viewer)).setOnClickListener(new View.OnClickListener() {
            // A tap on the background toggles the action bar, giving the image the full screen.
            @Override
            public void onClick(View v) {
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
        });

        imageView = (ImageView) findViewById(R.id.image_viewer_image);
        progressBar = (ProgressBar) findViewById(R.id.image_viewer_progressbar);

        // Default options: ImageLoader's own settings apply to caching and decoding.
        displayOptions = new DisplayImageOptions.Builder().build();

        // The attacher adds pinch zoom and pan to the image view; its own tap listener makes taps
        // on the image toggle the action bar just as taps on the background do.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
        });

        // Restoring the flag keeps a recreated activity from starting the same download again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IS_DOWNLOAD_STARTED)) {
                downloadStarted = savedInstanceState.getBoolean(IS_DOWNLOAD_STARTED);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_DOWNLOAD_STARTED, downloadStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_image_viewer, menu);

        MenuItem share = menu.findItem(R.id.menu_action_viewer_share);
        if (share != null) {
            if (entity.isNitrogen() || entity.isBuzzsaw()) {
                share.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // Up runs through onBackPressed so a running download is cancelled just as with the
            // back key.
            case android.R.id.home:
                onBackPressed();
                finish();
                res = true;
                break;
            case R.id.menu_action_viewer_share:
                // Sharing needs a connection. The tag lookup keeps repeated taps from stacking a
                // second link dialog on the first.
                if (HttpRequests.isNetworkConnected(this)) {
                    final boolean found = getSupportFragmentManager().findFragmentByTag("publicLinkDialog") != null;

                    if (!found) {
                        ShareAnalytics.trackShareDialog(this, getString(R.string.analytics_value_source_viewer));

                        PublicLinkFragment.newInstance(entity).show(getSupportFragmentManager(), "publicLinkDialog");
                    }
                } else {
                    Toast.makeText(this, R.string.action_button_error_no_connection, Toast.LENGTH_LONG).show();
                }
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancel download if any
        if (entity != null && entity.downloadResult != null) {
            // A visible progress bar counts as an unfinished download even when the status is
            // neither Pending nor Downloading, since the bar is hidden only after the image loads
            // or an error is shown.
            if (entity.downloadResult.equals(DownloadStatus.Pending) ||
                    entity.downloadResult.equals(DownloadStatus.Downloading) ||
                    progressBar.getVisibility() == View.VISIBLE) {
                AnalyticsHelper.trackEvent(this, R.string.analytics_value_status_cancel);

                // Public-link files use the placeholder hub id string, the same one the loader
                // query uses for them; other files pass null.
                final String hubId = entity.isPublicLink() ? "DUMMY_PUBLIC_HUB_ID" : null;
                final Intent intent = DownloadFileService.createCancelDownloadIntent(this, entity.id, hubId);
                IntentAccessor.send(this, intent, null);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Replaces the up arrow with a white back icon, applied only when an action bar exists.
        Drawable customBackIcon = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(customBackIcon);
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Log.wtf(TAG, "onCreateLoader " + entity.isPublicLink + ", " + entity.hubId);
        // Queries only the row whose _id equals entity.id. Public-link files are looked up under
        // the base content URI with the placeholder hub_id parameter, and other files under their
        // own content URI. As the provider signals changes, the loader delivers results again, so
        // onLoadFinished can run many times.
        return new CursorLoader(
                this,
                entity.isPublicLink() ?
                        Uri.parse(FileEntity.CONTENT_URI + "?hub_id=DUMMY_PUBLIC_HUB_ID")
                        :
                        entity.contentUri()
                , null,
                "_id=?",
                new String[]{entity.id},
                null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        Cursor data = (Cursor) result;
        // An empty cursor leaves the screen unchanged, with the progress bar still showing.
        if (data.getCount() != 0) {
            if (data.moveToFirst()) {
                entity = BaseEntity.createFromCursor(FileEntity.class, data);

                if (!downloadStarted && (entity.downloadResult.equals(DownloadStatus.ShouldDownload) || entity.downloadResult.equals(DownloadStatus.ShouldSync))) {
                    startDownload(entity);
                    downloadStarted = true;
                } else if (entity.downloadResult.equals(DownloadStatus.Ready) || entity.downloadResult.equals(DownloadStatus.ReadyForOffline)) {
                    displayImage(entity);
                } else if (entity.downloadResult.equals(DownloadStatus.Failed)) {
                    // A failure after this activity started a download ends the screen. A failure
                    // found before any start gets one retry, which also sets the flag, so any
                    // later failure is final.
                    if (downloadStarted) {
                        Toast.makeText(this, R.string.file_error_unknown, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Retry the download
                        startDownload(entity);
                        downloadStarted = true;
                    }
                }
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    /**
     * Files whose isSuccessfulStatus() holds go through UiDownloadHelper.openOrDownload. The
     * activity is passed as a WeakReference, so the helper's reference alone does not keep it
     * alive, and the listener below reports the outcome. Other files are shown straight from their
     * local location.
     */
    private void startDownload(final FileEntity entity) {
        if (entity.isSuccessfulStatus()) {
            // Before downloading, the offline-on-demand mark is cleared and the
            // sheet_download_status_json column is reset to an empty string in the background.
            entity.setIsOfflineByDemand(getContentResolver(), false);

            final ContentValues contentValues = new ContentValues();
            contentValues.put("sheet_download_status_json", "");
            entity.updateEntityInAsync(getContentResolver(), contentValues);

            AccountSession a360AccountSession = ((A360Application) getApplication()).getAccountSession();


            UiDownloadHelper.openOrDownload(
                    new WeakReference<>(this),
                    entity,
                    A360LauncherActivity.class.getName(),
                    a360AccountSession,
                    new DownloadListener() {
                        @Override
                        public void onReadyToOpen() {
                            displayImage(entity);
                        }

                        @Override
                        public void onError(final int code, final String msgToUser) {
                            String error = getString(R.string.file_error_unknown);
                            progressBar.setVisibility(View.GONE);

                            if (translationPending) {
                                translationPending = false;

                                AnalyticsHelper.trackEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_in_translation
                                );
                            } else {
                                AnalyticsHelper.trackFileEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_failure,
                                        ImageViewerActivity.this.entity
                                );
                            }

                            Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onReady(FileEntity fileEntity) {

                        }

                        @Override
                        public void onManifestMessages(ArrayList<ModelMessageEntity> arrayList) {

                        }

                        @Override
                        public void onDownloading() {

                        }

                        @Override
                        public void onNotSupported() {
                            String error = getString(R.string.file_error_type_not_supported);
                            progressBar.setVisibility(View.GONE);

                            if (translationPending) {
                                translationPending = false;

                                AnalyticsHelper.trackEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_in_translation
                                );
                            } else {
                                AnalyticsHelper.trackFileEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_failure,
                                        ImageViewerActivity.this.entity
                                );
                            }

                            Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                        @Override
                        public void onInProgress() {
                            // Since the flag is set just above, the check below always takes the
                            // in-translation branch and clears the flag again.
                            translationPending = true;

                            String error = getString(R.string.file_error_being_translated);
                            progressBar.setVisibility(View.GONE);

                            if (translationPending) {
                                translationPending = false;

                                AnalyticsHelper.trackEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_in_translation
                                );
                            } else {
                                AnalyticsHelper.trackFileEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_failure,
                                        ImageViewerActivity.this.entity
                                );
                            }

                            Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                        @Override
                        public void onCanceled() {
                            String error = getString(R.string.file_error_translation_aborted);
                            progressBar.setVisibility(View.GONE);

                            if (translationPending) {
                                translationPending = false;

                                AnalyticsHelper.trackEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_in_translation
                                );
                            } else {
                                AnalyticsHelper.trackFileEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_failure,
                                        ImageViewerActivity.this.entity
                                );
                            }

                            Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                        @Override
                        public void onFailed() {
                            String error = getString(R.string.file_error_translation_failed);
                            progressBar.setVisibility(View.GONE);

                            if (translationPending) {
                                translationPending = false;

                                AnalyticsHelper.trackEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_in_translation
                                );
                            } else {
                                AnalyticsHelper.trackFileEvent(
                                        ImageViewerActivity.this,
                                        R.string.analytics_value_status_failure,
                                        ImageViewerActivity.this.entity
                                );
                            }

                            Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                        @Override
                        public void onNoTranslation() {
                            // A file with no translation gets the same not-supported message and
                            // handling.
                            onNotSupported();
                        }

                        public void onDownloadCancelled() {

                        }

                        @Override
                        public void onUnknownState() {
                            // The message includes the file name, and the screen closes without
                            // recording analytics.
                            Toast.makeText(ImageViewerActivity.this, getString(R.string.file_error_offline_no_cached_file, entity.name), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
        } else {
            // The image is shown from its local location without any download.
            displayImage(entity);
        }
    }

    /**
     * URL-decodes a path as UTF-8, so "a%20b.png" becomes "a b.png" and any '+' becomes a space. A
     * null path, or one the decoder rejects, yields an empty string instead of an exception.
     */
    public static String decodePath(String path) {
        String decodedPath = "";
        try {
            decodedPath = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // an undecodable path yields an empty string
        } catch (NullPointerException e) {
            // a null path yields an empty string
        }

        return decodedPath;
    }

    private void displayImage(final FileEntity entity) {
        ImageLoader.getInstance().displayImage("file://" + ImageViewerActivity.decodePath(ImageViewerActivity.decodePath(entity.localLocation)),
                imageView,
                displayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Success is recorded only while the progress bar is still visible. A
                        // later display of the same image, such as after another Ready result from
                        // the loader, therefore does not record it again.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            AnalyticsHelper.trackFileEvent(
                                    ImageViewerActivity.this,
                                    R.string.analytics_value_status_success,
                                    entity
                            );

                            // Hide progress bar
                            progressBar.setVisibility(ProgressBar.GONE);
                            // Lets the attacher recompute zoom bounds for the newly set bitmap.
                            photoViewAttacher.update();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        String exceptionString = null;
                        // Without a cause the exception text stays null, and the failure report is
                        // sent without it.
                        if (failReason.getCause() != null) {
                            exceptionString = failReason.getType().name() + " : " + failReason.getCause().getMessage();
                        }

                        // Reports the failure as a native-viewer open failure with an unknown
                        // description, and no numeric details.
                        AnalyticsHelper.trackFileOpenFailure(
                                ImageViewerActivity.this,
                                entity,
                                null,
                                R.string.analytics_value_viewer_native,
                                R.string.analytics_value_category_format,
                                0,
                                R.string.analytics_value_description_unknown,
                                0,
                                0,
                                exceptionString,
                                0,
                                false
                        );

                        String error = getString(R.string.image_viewer_load_failure);
                        // Hide progress bar
                        progressBar.setVisibility(ProgressBar.GONE);

                        if (translationPending) {
                            translationPending = false;

                            AnalyticsHelper.trackEvent(
                                    ImageViewerActivity.this,
                                    R.string.analytics_value_status_in_translation
                            );
                        } else {
                            AnalyticsHelper.trackFileEvent(
                                    ImageViewerActivity.this,
                                    R.string.analytics_value_status_failure,
                                    ImageViewerActivity.this.entity
                            );
                        }

                        Toast.makeText(ImageViewerActivity.this, error, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });

        // For entities where isNitrogen() holds, the content is deleted right after the display
        // request is made, without waiting for the loading callbacks.
        if (entity.isNitrogen()) {
            ContentDeleter.deleteContent(this, entity.id);
        }
    }
}
