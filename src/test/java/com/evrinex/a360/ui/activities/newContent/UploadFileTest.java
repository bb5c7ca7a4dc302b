package com.evrinex.a360.ui.activities.newContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.fragments.storage.NewContentStorageFragment;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J46, J49: the add button's "upload file" picks a file on the device and uploads it into the open folder. */
public class UploadFileTest extends StandInFileTest {

    @Test
    public void pickedFileIsUploadedIntoTheOpenFolder() throws Exception {
        upload("notes.txt", "notes".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.files";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE).addCategory(Intent.CATEGORY_DEFAULT), picker);
        File part = new File(app.getCacheDir(), "car.iam");
        byte[] bytes = "an assembly".getBytes(StandardCharsets.UTF_8);
        Files.write(part.toPath(), bytes);

        MainPageActivity main = (MainPageActivity) host.start(MainPageActivity.createOpenFolderIntent(app, drive.id, StorageEntity.EntitySource.Nitrogen));
        FileOpenerTest.settleRows(host);
        main.findViewById(R.id.new_content_item_upload_file).performClick();
        FileOpenerTest.settleRows(host);
        Activity pick = host.current();
        Intent request = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(pick).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(part)));
        FileOpenerTest.settleRows(host);
        // the assembly warning, answered "yes"
        NewContentUploadFileActivity chooser = (NewContentUploadFileActivity) host.current();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(true, warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // the user opens the drive folder in the chooser and selects it
        NewContentStorageFragment storage = (NewContentStorageFragment) chooser.getSupportFragmentManager().findFragmentByTag("NewContentStorageFragment");
        storage.onFolderClick(row(FolderEntity.class, FolderEntity.CONTENT_URI, drive.id));
        FileOpenerTest.settleRows(host);
        chooser.findViewById(R.id.fragment_new_content_storage_select).performClick();
        FileOpenerTest.settleRows(host);

        CloudStore.Item uploaded = server.store().child(drive, "car.iam");
        assertNotNull(uploaded);
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
    }
}
