/*
 * Checks that a sample design named in the sample_designs preference, with its folder under the
 * expansion unzip path, becomes one FileEntity row with sample_is_sample set. It then checks that
 * the row opens in ViewerActivity without network or server: the title is the label, the
 * fragment's model uri is the folder's absolute path, and the error layout is gone.
 */
package com.evrinex.a360.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrinex.a360.R;

import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.utils.expansion.ExpansionUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FileEntity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** The sample designs the configuration lists show in the storage root and open offline from the unpacked pack. */
public class SampleDesignTest extends StandInFileTest {

    @Test
    public void sampleDesignOpensOfflineFromTheExpansionPack() throws Exception {
        upload("notes.txt", "notes".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        // as the remote configuration and the unpacked expansion pack leave them
        session.preferences.preferences.edit().putString("sample_designs", "[{\"local_filename\":\"bracket\",\"label\":\"Bracket\","
                + "\"remote_url\":\"http://127.0.0.1:1/samples/bracket\",\"thumbnail\":\"\",\"is_2d\":false}]").commit();
        // The folder must be named as local_filename, bracket. mkdirs leaves it empty, and an
        // empty folder is enough for the checks below.
        File embedded = new File(ExpansionUtils.getUnzipFolderPath(app), "bracket");
        embedded.mkdirs();

        MainPageActivity main = (MainPageActivity) host.start(new Intent(app, MainPageActivity.class));
        FileOpenerTest.settleRows(host);
        // The row is read straight from the content provider once settleRows has let the main
        // page's loaders run. One JSON entry must give exactly one sample row.
        Cursor c = app.getContentResolver().query(FileEntity.CONTENT_URI, null, "sample_is_sample = 1", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        FileEntity sample = BaseEntity.createFromCursor(FileEntity.class, c);
        c.close();

        // offline, with the stand-in gone: the sample needs no server
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        new FileOpener().openFile(sample, main);
        host.settle();
        ViewerActivity viewer = (ViewerActivity) host.current();
        Fragment shown = viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_content);
        assertEquals("Bracket", viewer.getTitle().toString());
        assertEquals(embedded.getAbsolutePath(), shown.getArguments().getString(LmvFragment.ARG_MODEL_URI));
        assertEquals(View.GONE, viewer.findViewById(R.id.viewer_error_layout).getVisibility());
        viewer.finish();
        host.settle();
    }
}
