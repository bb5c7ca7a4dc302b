/*
 * Writes a zip holding one entry into the app's obb folder on external storage, launches, and
 * reads the entry back from the sample design folder named after the entry's top-level directory.
 */
package com.evrinex.a360.launch;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.evrinex.a360.utils.expansion.ExpansionUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The sample-design pack the store put beside the app is unpacked at the start. */
public class ExpansionPackTest extends LaunchTestBase {

    @Test
    public void expansionPackIsUnpackedIntoTheSampleDesigns() throws Exception {
        // External storage is marked mounted, so both this test's writes and the app's read see it
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.evrinex.a360/main.30420000.com.evrinex.a360.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entry's first path segment, Bracket, is the folder name passed to
            // getSampleDesignFolder below. The bytes written here are compared after unpacking.
            zip.putNextEntry(new ZipEntry("Bracket/bracket.svf"));
            zip.write("sample".getBytes());
            zip.closeEntry();
        }

        launch();
        File design = new File(ExpansionUtils.getSampleDesignFolder(app, "Bracket"), "bracket.svf");
        assertEquals("sample", new String(Files.readAllBytes(design.toPath())));
    }
}
