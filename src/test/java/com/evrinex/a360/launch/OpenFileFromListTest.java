/*
 * Puts one model file in a project's root folder at the server, signs in, and taps the project and
 * then the file's row on the main page. The viewer must open with a FileEntity extra whose id is
 * that file's. Finding and tapping rows goes through MainPageTest's shared helpers.
 */
package com.evrinex.a360.launch;

import static com.evrinex.a360.ui.activities.main.MainPageTest.showing;
import static com.evrinex.a360.ui.activities.main.MainPageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

/** From the start: a model's row tapped in a project's storage list opens the viewer with that file. */
public class OpenFileFromListTest extends LaunchTestBase {

    @Test
    public void tappedModelRowOpensTheViewer() throws Exception {
        CloudStore store = server.store();
        CloudStore.User user = store.createUser("ann.lee@example.com", null, null);
        CloudStore.Project project = store.createProject(store.createHub(user, "Bridge Works"), user, "North Span", 0);
        CloudStore.Item model = store.putFile(store.items.get(project.rootFolderId), "bracket.stl", "solid bracket".getBytes(), user.id);
        // translated already
        model.translationStatus = 1;

        Activity main = signIn("ann.lee@example.com", "secret123");
        tap(main, "North Span");
        // The file's row must be listed before it is tapped.
        assertTrue(showing(host, "bracket.stl").contains("bracket.stl"));
        tap(main, "bracket.stl");
        host.settle();
        Activity viewer = host.current();
        assertEquals(ViewerActivity.class, viewer.getClass());
        // The serialized FileEntity in the viewer's intent must name the server's item, not just
        // any file.
        assertEquals(model.id, ((FileEntity) viewer.getIntent().getSerializableExtra(ViewerActivity.EXTRA_FILE_ENTITY_KEY)).id);
    }
}
