/*
 * Drives a video from its row to playback. FileOpener.openFile runs on the uploaded FileEntity row
 * from a started MainPageActivity. Pending downloads are completed between two rounds of row
 * settling, and the activity left in front must be VideoViewActivity. The test then checks the
 * action bar title, that the VideoView's URI string equals the row's localLocation as read after
 * the download, and that the shadow reports START.
 */
package com.evrinex.a360.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.charset.StandardCharsets;

/** A video, once downloaded, plays in the app's player. */
public class VideoViewActivityTest extends StandInFileTest {

    @Test
    public void downloadedVideoPlays() throws Exception {
        String id = upload("walk.mp4", "a walk".getBytes(StandardCharsets.UTF_8), hourlyChecks()).id;
        MainPageActivity main = (MainPageActivity) host.start(new Intent(app, MainPageActivity.class));
        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, id), main);
        FileOpenerTest.settleRows(host);
        host.completeDownloads();
        FileOpenerTest.settleRows(host);

        VideoViewActivity player = (VideoViewActivity) host.current();
        assertEquals("walk.mp4", player.getSupportActionBar().getTitle());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The row is read again here, not before opening, because its localLocation is only
        // compared once the download has completed.
        assertEquals(row(FileEntity.class, FileEntity.CONTENT_URI, id).localLocation, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
