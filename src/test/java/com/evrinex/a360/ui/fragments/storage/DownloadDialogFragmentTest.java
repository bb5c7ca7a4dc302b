/*
 * Opens one uploaded file three times through FileOpener from the main page and checks how the
 * download dialog behaves each time. On the first open the dialog shows the please-wait text with
 * one download request queued; cancel removes the request, resets the row's download state to
 * ShouldDownload and closes the dialog. On the second open the download completes and an
 * ACTION_VIEW activity opens. On the third, with no active network, the file opens straight away
 * and no dialog appears.
 */
package com.evrinex.a360.ui.fragments.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.helpers.util.DownloadStatus;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The download dialog shows while a file downloads, can cancel it, and opens the copy later, also offline. */
public class DownloadDialogFragmentTest extends StandInFileTest {

    @Test
    public void dialogDownloadsCancelsAndOpensTheOfflineCopy() throws Exception {
        String id = upload("plan.pdf", "a plan".getBytes(StandardCharsets.UTF_8), hourlyChecks()).id;
        FragmentActivity main = (FragmentActivity) host.start(new Intent(app, MainPageActivity.class));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // The file's row is read again by id before each open, so FileOpener sees the download
        // state the previous step left behind.
        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, id), main);
        FileOpenerTest.settleRows(host);
        DownloadDialogFragment dialog = (DownloadDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(app.getString(R.string.please_wait),
                ((TextView) dialog.getView().findViewById(R.id.frament_download_file_description)).getText().toString());
        assertEquals(1, shadowOf(downloads).getRequestCount());
        dialog.getView().findViewById(R.id.fragment_download_file_cancle).performClick();
        host.settle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Cancel must also reset the row, so the second open starts a new download, which the
        // later completeDownloads then finishes.
        assertEquals(DownloadStatus.ShouldDownload, row(FileEntity.class, FileEntity.CONTENT_URI, id).downloadResult);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dialog"));

        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, id), main);
        FileOpenerTest.settleRows(host);
        host.completeDownloads();
        FileOpenerTest.settleRows(host);
        Activity opened = host.current();
        assertEquals(Intent.ACTION_VIEW, opened.getIntent().getAction());
        opened.finish();
        host.settle();

        // A null active network makes the device look offline; the copy from the earlier download
        // must open without the dialog showing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, id), main);
        FileOpenerTest.settleRows(host);
        assertEquals(Intent.ACTION_VIEW, host.current().getIntent().getAction());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
