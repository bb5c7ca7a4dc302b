/*
 * Checks that SheetsController passes its sheets to a registered listener only once
 * ProgressController reaches RENDERING_COMPLETED. It also checks that the controller no longer
 * reacts to progress after destroy.
 */
package com.evrinex.lmv.bridge.control;

import static org.junit.Assert.assertEquals;

import com.evrinex.lmv.bridge.model.Sheet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SheetsControllerTest {

    @Test
    public void sheetsAreHandedOnOnlyWhenRenderingCompletes() {
        ProgressController progress = new ProgressController();
        SheetsController sheets = new SheetsController(progress);
        // There is only one sheet, so the listener's record shows exactly which guid and title
        // were passed.
        sheets.addSheet("Level 1", "g1");
        final List<String> ready = new ArrayList<>();
        sheets.register(new SheetsController.SheetListener() {
            public void onSheetsReady(ArrayList<Sheet> list) {
                ready.add(list.get(0).guid + " " + list.get(0).title);
            }
        });

        progress.setLoadingProgressLevel(1, 100); // LOADING
        progress.setLoadingProgressLevel(2, 50);  // RENDERING, still going
        assertEquals(0, ready.size());
        progress.setLoadingProgressLevel(2, 100); // RENDERING at 100 counts as completed
        assertEquals(ProgressController.ProgressState.RENDERING_COMPLETED, progress.getCurrentState());
        assertEquals("[g1 Level 1]", ready.toString());

        sheets.destroy();
        // This is a further progress step after destroy. The count staying at 1 shows the sheets
        // are not handed on again.
        progress.geometryLoaded();
        assertEquals(1, ready.size());
    }
}
