/*
 * Runs PartsListService against a file that is uploaded and translated through StandInFileTest,
 * then reads what the service stored back from LmvContentProvider. The parts test feeds a zip
 * whose entry paths become the tree. The layers test feeds a small DXF drawing, and the sample
 * test a folder of property JSON files on local storage. The helper queries compare sorted names,
 * so the stored row order does not matter.
 */
package com.evrinex.lmv.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.evrinex.lmv.LmvContentProvider;
import com.evrinex.lmv.model.LmvLayerEntity;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.SheetEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PartsListServiceTest extends StandInFileTest {

    @Before
    public void setUpLmvProvider() {
        // The service writes parts and layers through this provider, so the provider must be
        // registered before any test sends an intent.
        Robolectric.setupContentProvider(LmvContentProvider.class);
    }

    /** The names of the stored parts under the parent (the top ones for null), sorted. */
    private List<String> parts(String parentId) {
        // In SQL a comparison with '= null' never matches, so top-level parts need the 'is null'
        // form and no arguments.
        Cursor c = app.getContentResolver().query(LmvPartEntity.CONTENT_URI, null,
                parentId == null ? "parent_id is null" : "parent_id = ?", parentId == null ? null : new String[]{parentId}, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("part_name")));
        }
        c.close();
        Collections.sort(names);
        return names;
    }

    private String partId(String name) {
        // Takes the first row with that name, so the names looked up here must be present and
        // unique.
        Cursor c = app.getContentResolver().query(LmvPartEntity.CONTENT_URI, null, "part_name = ?", new String[]{name}, null);
        c.moveToFirst();
        String id = c.getString(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /**
     * Entries are written empty because only their paths matter. A slash, as in housing/cover.stp,
     * puts the part under a housing parent, which the first test asserts.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    public void modelPartsTreeIsStoredWithThePartsUnderEachParent() throws Exception {
        SheetEntity sheet = translatedSheet("gearbox.f3d", zip("housing/cover.stp", "housing/base.stp", "shaft.stp"));

        // The 1000 is the part limit, well above this model's size. The second request shows its
        // effect.
        Answer answer = send(PartsListService.getPartsListIntent(app, sheet.getFileUrl(), sheet.guid,
                sheet.getResourceUrl(), false, false, 1000, PartsListService.NO_LIMIT_FOR_PROPERTIES_COUNT, sheet.getHeaders()));
        assertNotNull(answer.success);
        // the one root, the model itself, gives way to its children
        assertEquals("[housing, shaft.stp]", parts(null).toString());
        assertEquals("[base.stp, cover.stp]", parts(partId("housing")).toString());

        // a model of more parts than the viewer may list is refused
        Answer tooMany = send(PartsListService.getPartsListIntent(app, sheet.getFileUrl(), sheet.guid,
                sheet.getResourceUrl(), false, false, 3, PartsListService.NO_LIMIT_FOR_PROPERTIES_COUNT, sheet.getHeaders()));
        // With the limit at 3, the four parts housing, cover.stp, base.stp and shaft.stp are too
        // many, so the answer carries TOO_MANY_PARTS instead of a stored tree.
        assertEquals(Integer.valueOf(PartsListService.TOO_MANY_PARTS), tooMany.code);
    }

    @Test
    public void drawingLayersAreStored() throws Exception {
        // The LAYER table declares two layers, Walls and Doors, which matches the count asserted
        // below.
        String dxf = "0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n0\nLAYER\n2\nWalls\n0\nLAYER\n2\nDoors\n0\nENDTAB\n0\nENDSEC\n0\nEOF\n";
        SheetEntity sheet = translatedSheet("plan.dxf", dxf.getBytes(StandardCharsets.UTF_8));

        send(PartsListService.getLayersListIntent(app, sheet.getFileUrl(), sheet.guid, false, sheet.getHeaders()));
        Cursor c = app.getContentResolver().query(LmvLayerEntity.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void embeddedSampleDesignPartsAreReadFromItsFolder() throws Exception {
        // The service is given the path of engine.svf in this folder, but that file is never
        // written. Only the JSON files beside it are present for the service to read.
        File sample = new File(app.getFilesDir(), "samples/engine");
        sample.mkdirs();
        write(sample, "objects_attrs.json", "[[],[\"name\",\"__name__\",20,\"\",\"\",\"Name\"],[\"child\",\"__child__\",11,\"\",\"\",\"Child\"],"
                + "[\"parent\",\"__parent__\",11,\"\",\"\",\"Parent\"]]");
        write(sample, "objects_vals.json", "[\"Engine\",1,2,0,\"Piston\",\"Crank\"]");
        write(sample, "objects_offs.json", "[0,3,5]");
        write(sample, "objects_avs.json", "[1,0,2,1,2,2,1,4,3,3,1,5,3,3]");

        send(PartsListService.getEmbeddedSampleDesignPartsListIntent(app, new File(sample, "engine.svf").getPath(), -1));
        assertEquals("[Crank, Piston]", parts(null).toString());
    }

    private static void write(File folder, String name, String json) throws Exception {
        Files.write(new File(folder, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
