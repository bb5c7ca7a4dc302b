/*
 * Opens the system content picker for any openable file type. When a file comes back, it copies
 * the folder id from its own launch intent onto the result and hands it to `processFile`. If no
 * app can handle `ACTION_GET_CONTENT`, it shows a toast and finishes as cancelled. The picker is
 * started only on first creation, so after recreation the activity just waits for the pending
 * result.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.evrinex.a360.R;

import java.util.List;

public class NewContentPickFileActivity extends NewContentBaseActivity {

	/**
	 * The folder id extra is put explicitly as null so `hasExtra` is true later and the result
	 * carries a null folder id.
	 */
	public static Intent createIntent(Context ctx) {
		final Intent intent = new Intent(ctx, NewContentPickFileActivity.class);
		intent.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, (String) null);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// pick file request
				case 22:
					// The folder id goes onto the picker's result intent because that intent, not
					// the launch intent, is what `processFile` receives as the picked data.
					if (getIntent() != null && getIntent().hasExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID)) {
						data.putExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID, getIntent().getStringExtra(NewContentUploadFileActivity.EXTRA_FOLDER_ID));
					}

					processFile(data);
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start; after recreation the earlier picker result is still delivered to
		// `onActivityResult`.
		if (savedInstanceState == null) {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			final PackageManager packageManager = getPackageManager();
			final List<ResolveInfo> activities;

			activities = packageManager.queryIntentActivities(intent, 0);

			if (activities != null && !activities.isEmpty()) {
				startActivityForResult(intent, 22);
			} else {
				Toast.makeText(this, R.string.create_content_no_file_application_found, Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
}
