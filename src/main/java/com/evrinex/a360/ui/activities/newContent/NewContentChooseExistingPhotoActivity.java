/*
 * On first creation, starts the system image picker for a result with request code 22. When a
 * photo comes back, it copies the target folder id from its own intent onto the result and passes
 * the result to processFile in the base class. If no app can pick images, it shows a message and
 * finishes with RESULT_CANCELED.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evrinex.a360.R;

/**
 * Lets the user pick a photo from the gallery, then goes on as for any picked file.
 */
public class NewContentChooseExistingPhotoActivity extends NewContentBaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match, so a cancelled pick does nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            // the target folder travels with the picked photo, as in NewContentPickFileActivity
            if (getIntent() != null && getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID)) {
                // Without a folder id on this screen's intent, the result goes on without one.
                data.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID));
            }
            processFile(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picker is not started again after recreation, because its result still arrives for
        // the request that is already pending.
        if (savedInstanceState == null) {
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Checking resolveActivity first avoids startActivityForResult throwing
            // ActivityNotFoundException when no picker is installed.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 22);
            } else {
                Toast.makeText(this, R.string.create_content_no_file_application_found, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
