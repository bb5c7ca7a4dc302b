/*
 * Launcher entry for files shared from outside the app. After the base launcher handles an upload
 * launch, it asks for write storage permission, then has `UploadFileQuery` process the file in the
 * launch intent and finishes when the query ends. Platform permission results are re-posted on
 * `SelectionBus` and come back to the `@Subscribe` handler here. Both buses are registered only
 * between `onStart` and `onStop`, so events posted while the activity is stopped don't reach it. A
 * denial is posted on `SnackbarBus`, and its `PermissionDenied` event shows a toast and finishes
 * the activity.
 */
package com.evrinex.a360.ui.activities.newContent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.evrinex.a360.controller.events.SelectionBus;
import com.evrinex.a360.controller.events.SelectionEvent;
import com.evrinex.a360.controller.events.SnackbarBus;
import com.evrinex.a360.controller.events.SnackbarEvent;
import com.evrinex.a360.ui.activities.launcher.A360LauncherActivity;
import com.evrinex.a360.utils.PermissionHelper;
import com.evrinex.a360.utils.PermissionType;
import com.squareup.otto.Subscribe;

public class NewContentLauncher extends A360LauncherActivity {

    private UploadFileQuery intentHandler;

    /**
     * Once the query is started, `EXTRA_STREAM` is removed from the launch intent, so later reads
     * of that intent no longer find the shared stream.
     */
    private void checkExpansionFiles() {
        intentHandler = new UploadFileQuery();

        intentHandler.queryFileFromIntent(NewContentLauncher.this, getIntent(), new FileQueryListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQueryEnd() {
                finish();
            }
        });

        getIntent().removeExtra(Intent.EXTRA_STREAM);
    }

    @Override
    protected void handleUploadFileLaunch() {
        super.handleUploadFileLaunch();

        new StringBuilder().append("Intent Action ").append(getIntent().getAction()).append(" with type ").append(getIntent().getType());
        Log.wtf("A360LauncherActivity", "mLaunchData.launchType");
        // When the helper returns true, processing starts at once; otherwise the outcome arrives
        // through the permission result path below.
        if(PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionType.UPLOAD_FILE_FROM_OUTSIDE)){
            checkExpansionFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // The request code is passed on as the event type, so it must be a `PermissionType`
        // ordinal.
        SelectionBus.postSelection(requestCode, permissions, grantResults);
    }

    @Subscribe
    public void onRequestPermissionsResult(final SelectionEvent event) {
        // `event.type` indexes `PermissionType.values()`, so a request code outside the ordinal
        // range throws `ArrayIndexOutOfBoundsException`.
        switch (PermissionType.values()[event.type]) {
            case UPLOAD_FILE_FROM_OUTSIDE:
                // An empty result array, which the platform gives when a request is interrupted,
                // is treated as a denial.
                if (event.ids.length > 0 && event.ids[0] == PackageManager.PERMISSION_GRANTED) {
                    checkExpansionFiles();
                } else {
                    SnackbarBus.postPermissionDeniedSilently(getString(PermissionType.values()[event.type].titleRes));
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SnackbarBus.getInstance().register(this);
        SelectionBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SnackbarBus.getInstance().unregister(this);
        SelectionBus.getInstance().unregister(this);
    }

    @Subscribe
    public void showSnackbarMessage(SnackbarEvent event) {
        // Only `PermissionDenied` is handled; other snackbar events are ignored by this activity.
        switch (event.value) {
            case PermissionDenied:
                Toast.makeText(this, event.message, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

}
