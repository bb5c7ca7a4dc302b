/*
 * Checks every route that feeds the upload chooser from the main page: the add button's
 * upload-file, take-photo and choose-existing options, and a source app listed on the Connect tab.
 * Each test makes the outgoing intent resolvable and taps the option. It then reads the request
 * from the last entry of host.external and returns a result through the shadow's receiveResult.
 * Finally it picks the drive in NewContentUploadFileActivity and confirms. The uploaded item is
 * found by name under the drive in the server's store, and its blob bytes must equal the bytes
 * written to disk before the request.
 */
package com.evrinex.a360.ui.activities.newContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.ImageViewerActivity;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.main.MainPageTest;
import com.evrinex.a360.ui.activities.main.NavigationTab;
import com.evrinex.a360.ui.components.drawer.NavigationMenuView;
import com.evrinex.sdk.SdkActions;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The add button's "upload file", "take photo" and "choose existing", and the Connect tab's sources, upload into the folder chosen, with the upload's notification. */
public class UploadFileTest extends StandInFileTest {

    /**
     * Started fresh in showTheDrive before every test. tap clicks the option views on it, and the
     * Connect test opens its drawer, so it must be the page the options belong to.
     */
    private MainPageActivity main;

    @Before
    public void showTheDrive() throws Exception {
        upload("notes.txt", "notes".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        // Write access to shared storage is granted before any option is tapped. The photo test
        // later lists a directory under the public Pictures folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the main page at the hub's root: the add button then asks for the folder
        main = (MainPageActivity) host.start(new Intent(app, MainPageActivity.class));
        FileOpenerTest.settleRows(host);
    }

    /** Another app on the device that handles the intent. */
    private void installAppFor(Intent intent) {
        // Without a matching ResolveInfo the shadow package manager reports no handler for the
        // intent. The package and class names only label the fake app.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.other";
        app.activityInfo.name = "Other";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Taps the add button's option; returns what the app asked of the other app. */
    private Intent tap(int option) throws Exception {
        // The last entry of host.external is taken as the request this click produced. A tap that
        // sends nothing would return an older request, and an empty list throws
        // IndexOutOfBoundsException.
        main.findViewById(option).performClick();
        FileOpenerTest.settleRows(host);
        return host.external.get(host.external.size() - 1);
    }

    /** The other app answers; the user opens the drive in the chooser and selects it. Returns the uploaded item. */
    private CloudStore.Item answerAndChooseTheDrive(Intent request, Intent result, String name) throws Exception {
        // The result is delivered to whatever activity is in front, which must be the one that
        // sent the request. After settling, the chooser must be in front or the cast below throws
        // ClassCastException.
        shadowOf(host.current()).receiveResult(request, Activity.RESULT_OK, result);
        FileOpenerTest.settleRows(host);
        NewContentUploadFileActivity chooser = (NewContentUploadFileActivity) host.current();
        // Only names ending in .iam take this extra step, because for an assembly the test expects
        // a warning dialog before the chooser can be used.
        if (name.endsWith(".iam")) {
            // the assembly warning, answered "yes"
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(true, warning.isShowing());
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle();
        }
        // The drive's row must be shown before it is tapped. The storage-select view then confirms
        // the chosen folder as the upload target.
        MainPageTest.showing(host, drive.name);
        MainPageTest.tap(chooser, drive.name);
        FileOpenerTest.settleRows(host);
        chooser.findViewById(R.id.fragment_new_content_storage_select).performClick();
        FileOpenerTest.settleRows(host);
        // The item is looked up by name under the drive. If the upload landed in another folder or
        // under another name, the callers' blob lookup has nothing to read and the test fails
        // there.
        return server.store().child(drive, name);
    }

    /**
     * Parent directories are created first, because the photo test writes into a folder the app
     * made elsewhere. The exact UTF-8 bytes are returned so the callers can compare the upload
     * byte for byte; for example, "a,b" gives the three bytes 0x61 0x2C 0x62.
     */
    private static byte[] write(File file, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    @Test
    public void pickedAssemblyIsUploadedIntoTheChosenFolder() throws Exception {
        installAppFor(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).addCategory(Intent.CATEGORY_DEFAULT));
        // The .iam name sends answerAndChooseTheDrive through the assembly-warning branch.
        File part = new File(app.getCacheDir(), "car.iam");
        byte[] bytes = write(part, "an assembly");

        Intent request = tap(R.id.new_content_item_upload_file);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        CloudStore.Item uploaded = answerAndChooseTheDrive(request, new Intent().setData(Uri.fromFile(part)), "car.iam");
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
    }

    @Test
    public void photoTakenIsUploaded() throws Exception {
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        // Tapping take-photo must itself create the output file, because the test never creates
        // one before this point.
        Intent camera = tap(R.id.new_content_item_take_photo);
        // the system has made the app's file, under the app's folder of pictures, and given the camera its media address
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The folder is the app name with spaces removed, under public Pictures, and its first
        // listed file is taken. An empty folder throws here, and a leftover file could be chosen
        // instead of the new one.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name).replaceAll(" ", "")).listFiles()[0];
        byte[] bytes = write(photo, "a photo");
        // The camera answers with no data intent, because the photo already sits at the
        // EXTRA_OUTPUT address. The name used for the lookup is the name of the file found on
        // disk.
        CloudStore.Item uploaded = answerAndChooseTheDrive(camera, null, photo.getName());
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
    }

    @Test
    public void existingPhotoChosenIsUploadedAndItsNotificationOpensIt() throws Exception {
        installAppFor(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"));
        File photo = new File(app.getCacheDir(), "site.jpg");
        byte[] bytes = write(photo, "a site photo");

        Intent gallery = tap(R.id.new_content_item_choose_existing);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        CloudStore.Item uploaded = answerAndChooseTheDrive(gallery, new Intent().setData(Uri.fromFile(photo)), "site.jpg");
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);

        // its notification (the drive's first upload has id 7) tells it is ready; tapped, it opens the main page at the drive, and the photo
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification except id 7 is skipped over, and the first remaining one is taken as
        // the ready notice. get() throws NoSuchElementException when none is left.
        Notification done = Arrays.stream(notifications.getActiveNotifications()).filter(n -> n.getId() != 7).findFirst().get().getNotification();
        assertEquals(app.getString(SdkActions.upload_file_notification_translation_ready_title), shadowOf(done).getContentTitle());
        // Sending the content intent directly stands in for the user's tap on the notification.
        done.contentIntent.send();
        FileOpenerTest.settleRows(host);
        assertEquals("site.jpg", ((FileEntity) host.current().getIntent().getSerializableExtra(ImageViewerActivity.IMAGE_DATA_EXTRA)).name);
        // The activity just below the front one in host.activities is checked. It must be a second
        // main page, not the test's own, and its texts must list site.jpg, so the tap opened the
        // drive's folder beneath the viewer.
        Activity folder = host.activities.get(host.activities.size() - 2).get();
        assertTrue(folder != main && MainPageTest.texts(folder.getWindow().getDecorView()).contains("site.jpg"));
    }

    @Test
    public void fileFromAnInstalledSourceAppOnTheConnectTabIsUploaded() throws Exception {
        // the cloud app as the system lists it once installed: an exported picker for any openable file
        ActivityInfo picker = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.dropbox.android", "com.dropbox.android.Picker"));
        picker.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(picker.packageName, picker.name), filter);
        File sheet = new File(app.getCacheDir(), "levels.csv");
        byte[] bytes = write(sheet, "a,b");

        ((NavigationMenuView) main.findViewById(R.id.activity_main_container)).openDrawer(main.findViewById(R.id.activity_main_sliding_menu), false);
        host.settle();
        // The drawer is opened without animation and the Connect tab is tapped by its title. The
        // main looper is then advanced one second so that delayed posts have run before the page's
        // texts are read.
        MainPageTest.tap(main, main.getString(NavigationTab.Connect.titleResId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.settle();
        String sources = MainPageTest.texts(main.getWindow().getDecorView());
        // The whole page text is the assertion message, so a failure shows what was actually
        // listed.
        assertTrue(sources, sources.contains("Cloud drop") && sources.contains("File box") && sources.contains("This device"));

        // "File box" has no installed app, so its tap must only show the not-installed toast
        // naming it. "Cloud drop" must send a request to the registered picker.
        MainPageTest.tap(main, "File box");
        assertEquals(main.getString(R.string.connect_apps_app_not_installed, "File box"), ShadowToast.getTextOfLatestToast());
        MainPageTest.tap(main, "Cloud drop");
        host.settle();
        Intent request = host.external.get(host.external.size() - 1);
        // Action and package are joined into one string so that a mismatch in either shows both in
        // the failure.
        assertEquals(Intent.ACTION_GET_CONTENT + " " + picker.packageName, request.getAction() + " " + request.getPackage());
        CloudStore.Item uploaded = answerAndChooseTheDrive(request, new Intent().setData(Uri.fromFile(sheet)), "levels.csv");
        assertArrayEquals(bytes, server.store().blobs.get(uploaded.blobKey).bytes);
    }
}
