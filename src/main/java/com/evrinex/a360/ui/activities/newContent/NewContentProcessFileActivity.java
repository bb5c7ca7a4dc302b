/*
 * Shows a screen that cannot be dismissed by touch while a file URI is resolved to a local path,
 * then forwards the original intent to the next content screen. The URI comes from the intent data
 * or, failing that, EXTRA_STREAM. A FileResolveTask resolves it and reports to fileCallback. On
 * success the path and name are added to the intent and it is redirected to the outside-share,
 * photo-upload or file-upload activity. On failure, details about the URI are logged as an error,
 * a toast is shown and the activity finishes.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.utils.FileUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.AnalyticsException;
import com.evrinex.helpers.view.util.FileResolveCallback;
import com.evrinex.helpers.view.util.FileResolveTask;

public class NewContentProcessFileActivity extends Activity {

    protected final String simpleClassName = getClass().getSimpleName();
    Uri fileUri;
    private FileResolveCallback fileCallback;
    /**
     * Written only in onDestroy. The resolve task holds a callback into this instance and may
     * report after the instance is gone.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.upload_file_notification_processing_file_title);
        // Touches outside the window do not finish the activity while resolution is still running.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_new_content_process_file);

        // Resolve the file on every creation, including after a configuration change.
        {
            final Intent intent = getIntent();
            if (fileUri == null) {
                fileUri = intent.getData();
            }

            if (fileUri == null && intent != null) {
                // ACTION_SEND shares of a file put the content URI in EXTRA_STREAM.
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    fileUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                } else if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                    // text-only shares carry no file; fileUri stays null
                }
            }

            fileCallback = new FileResolveCallback() {
                @Override
                public void onFileResolved(String result, String fileName) {
                    // A result delivered to an instance that was destroyed meanwhile is ignored.
                    if (destroyed) {
                        return;
                    }
                    try {
                        if (result != null) {
                            // Continue here next activity and pass it the result as intent extra.
                            Intent intent = getIntent();
                            // The launching intent is reused, so the sender's action, data and
                            // extras travel on to the next activity along with the resolved path
                            // and name.
                            intent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_PATH, result);
                            intent.putExtra(NewContentUploadFileActivity.EXTRA_FILE_NAME, fileName);

                            // Check the intent and send to appropriate activity
                            Class nextActivity;
                            // ACTION_SEND or ACTION_VIEW goes to the outside-share folder picker.
                            // Any other action is an upload, and paths accepted by
                            // FileUtils.isImageFile go to the photo uploader. For example, an
                            // image path from a non-share intent ends in
                            // NewContentUploadPhotoActivity.
                            if (getIntent() != null && getIntent().getAction() != null && (
                                    getIntent().getAction().equals(Intent.ACTION_SEND) ||
                                            getIntent().getAction().equals(Intent.ACTION_VIEW))) {
                                nextActivity = NewContentShareFromOutsideActivity.class;
                            } else {
                                nextActivity = NewContentUploadFileActivity.class;
                                if (FileUtils.isImageFile(result)) {
                                    nextActivity = NewContentUploadPhotoActivity.class;
                                }
                            }

                            // Navigation to external Share activity or Upload activity
                            intent.setComponent(new ComponentName(NewContentProcessFileActivity.this, nextActivity));
                            startActivity(intent);

                            // Remove the opening animation and close this activity.
                            overridePendingTransition(R.anim.nothing, R.anim.nothing);
                            finish();
                        } else {
                            String errorMessage = getString(R.string.create_content_error_picking_file);

                            if (result != null && (result.toUpperCase().startsWith("HTTP") || result.toUpperCase().startsWith("HTTPS"))) {
                                errorMessage = getString(R.string.create_content_error_picking_file_from_cloud);
                            }

                            android.support.v4.util.ArrayMap<String, String> savePhotosAnalyticsInfo = new android.support.v4.util.ArrayMap<String, String>();
                            // Each value falls back to the text "null", so the analytics map never
                            // holds a null value.
                            savePhotosAnalyticsInfo.put("mFileUri", (fileUri == null ? "null" : fileUri.toString()));
                            savePhotosAnalyticsInfo.put("filePath", (result == null ? "null" : result));
                            savePhotosAnalyticsInfo.put("fileName", (fileName == null ? "null" : fileName));
                            savePhotosAnalyticsInfo.put("fileScheme", (fileUri == null ? "null" : fileUri.getScheme()));
                            savePhotosAnalyticsInfo.put("fileAuthority", (fileUri == null ? "null" : fileUri.getAuthority()));

                            Analytics.logError(NewContentProcessFileActivity.this, "0", "0", new AnalyticsException("New Content Activity - Couldn't pick an image"), savePhotosAnalyticsInfo);
                            Toast.makeText(NewContentProcessFileActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (SecurityException ex) {
                        finish();
                    }
                }
            };

            // Runs on every creation, so a recreated instance starts its own task and gets its own
            // callback.
            new FileResolveTask(NewContentProcessFileActivity.this, fileCallback).execute(fileUri);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
