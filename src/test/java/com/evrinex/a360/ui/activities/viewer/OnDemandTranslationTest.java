package com.evrinex.a360.ui.activities.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.actions.FileOpenerTest;
import com.evrinex.a360.ui.activities.main.MainPageActivity;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** J41: a model opened before anyone asked for its translation asks for it and says so (J73: offering to notify). */
public class OnDemandTranslationTest extends StandInFileTest {

    @Test
    public void openingAnUntranslatedModelRequestsItsTranslation() throws Exception {
        CloudStore.Item model = upload("plant.nwd", "navisworks model".getBytes(StandardCharsets.UTF_8), hourlyChecks());
        model.translationStatus = 6; // not asked for yet
        session.preferences.preferences.edit().putBoolean(app.getString(R.string.enable_on_demand_translation), true).commit();
        MainPageActivity main = (MainPageActivity) host.start(new Intent(app, MainPageActivity.class));

        new FileOpener().openFile(row(FileEntity.class, FileEntity.CONTENT_URI, model.id), main);
        FileOpenerTest.settleRows(host);
        assertEquals(ViewerActivity.class, host.current().getClass());
        assertEquals(0, model.translationStatus);
        // the report asks whether to notify once the translation is ready
        DialogFragment report = (DialogFragment) ((ViewerActivity) host.current()).getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        assertTrue(((TextView) report.getDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(app.getString(R.string.file_error_translation_by_demand)));
    }
}
