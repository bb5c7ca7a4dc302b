/*
 * Captures a photo by having a camera app write a JPEG to a file this activity names under the
 * public Pictures directory. On success, the file uri is added as `EXTRA_STREAM` to the launch
 * intent and processed through the base class. `fileUri` is chosen before the camera starts and is
 * stored in the instance state, because the activity may be recreated while the camera is in
 * front. `onCreate` restores it so the result handler can still find the file.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.sdk.controller.MarkupExporter;

import java.io.File;
import java.util.List;

public class NewContentTakePhotoActivity extends NewContentBaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // capture image request
            if (requestCode == 70 && fileUri != null) {

                Intent originalIntent = getIntent();
                // The launch intent itself is modified and reused as the data passed to
                // `processFile`.
                originalIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                processFile(originalIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> activities;

            activities = packageManager.queryIntentActivities(intent, 0);

            if (activities != null && !activities.isEmpty()) {
                // Spaces are removed for the directory name, so an app name such as "A B" gives
                // the folder "AB".
                final String appName = getString(R.string.app_name).replaceAll(" ", "");

                File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);

                // Create the storage directory if it does not exist
                if (!storageDir.exists() && !storageDir.mkdirs()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // `new File(storageDir, fileName)` joins the two parts, so the leading separator
                // only adds a path separator between the directory and the generated name.
                String fileName = File.separator + MarkupExporter.generateFileName(this, "jpg");

                // Create a media file name
                fileUri = Uri.fromFile(new File(storageDir, fileName));
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);

                // Start the camera activity only if there is an application which can handle the intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 70);
                }

            } else {
                Toast.makeText(this, R.string.create_content_no_camera_application_found, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {

            if (savedInstanceState.containsKey("SAVED_INSTANCE_FILE_URI")) {
                fileUri = Uri.parse(savedInstanceState.getString("SAVED_INSTANCE_FILE_URI"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved as text and parsed back with `Uri.parse` in `onCreate`.
        savedInstanceState.putString("SAVED_INSTANCE_FILE_URI", String.valueOf(fileUri));
    }

}
