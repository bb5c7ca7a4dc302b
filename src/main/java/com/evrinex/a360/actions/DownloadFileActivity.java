/*
 * Hosts a download dialog for a FileEntity passed in the starting intent and finishes as soon as
 * that dialog is dismissed; FileOpener starts it when its caller is not a FragmentActivity.
 */
package com.evrinex.a360.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.storage.DownloadDialogFragment;
import com.evrinex.sdk.model.entities.FileEntity;

/**
 * Empty activity that only hosts the {@link DownloadDialogFragment} and finishes when it is dismissed.
 */
public class DownloadFileActivity extends FragmentActivity {
    /**
     * Key for the serialized FileEntity; createIntent writes it and onCreate reads it back with
     * getSerializable.
     */
    public static String fileEntityArg = "FILE_ENTITY_ARG";

    public static Intent createIntent(Context ctx, FileEntity fileEntity) {
        Intent intent = new Intent(ctx, DownloadFileActivity.class);
        intent.putExtra(fileEntityArg, fileEntity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the layout without a title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, because Android accepts window features only before
        // content is set.
        setContentView(R.layout.activity_download_file);

        FileEntity fileEntity = (FileEntity) getIntent().getExtras().getSerializable(fileEntityArg);
        // After recreation the fragment manager brings the dialog back under the tag "dialog";
        // reusing it avoids adding a second copy.
        DownloadDialogFragment fragment = (DownloadDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        boolean restored = fragment != null;
        if (!restored) {
            fragment = DownloadDialogFragment.newInstance(fileEntity);
        }
        fragment.setCancelable(false);
        // Set on both new and restored fragments, because a plain field like this is not carried
        // over when the fragment is recreated.
        fragment.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };
        // Show the fragment
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(fragment, "dialog").commit();
        }
    }
}
