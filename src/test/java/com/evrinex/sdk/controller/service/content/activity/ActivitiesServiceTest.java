/*
 * Checks activity feeds and single-activity actions. User and project feeds are fetched page by
 * page with pageSize 2 and the NEXT_PAGE fetch state. A single activity is fetched again after a
 * server-side edit, and a comment is added both on the server and in the comments table. Rows from
 * the project feed are told apart by FETCHED_FOR_PROJECT_ID.
 */
package com.evrinex.sdk.controller.service.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;

import com.evrinex.helpers.intentaccessor.FetchState;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.StandInTest;
import com.evrinex.sdk.controller.service.content.StorageService;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

public class ActivitiesServiceTest extends StandInTest {

    private int activities(String selection, String... args) {
        Cursor c = app.getContentResolver().query(ActivityEntity.CONTENT_URI, null, selection, args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** The intent the feed list sends when it is scrolled to its end (not a first fetch). */
    private static Intent nextPage(Intent intent) {
        // putExtra returns the same intent, so the caller's intent is changed and returned.
        return intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE", FetchState.NEXT_PAGE);
    }

    @Test
    public void feedsComePageByPageAndAnActivityIsReadAndCommented() {
        signIn("ann@example.com");
        CloudStore store = server.store();
        store.pageSize = 2;
        CloudStore.Project project = store.projects.values().iterator().next();
        String ann = store.userByEmail("ann@example.com").id;
        for (int i = 1; i <= 3; i++) {
            // addActivity returns the new server activity, so its body can be set in the same
            // statement.
            store.addActivity(project, ann, "0", "Note " + i).body = "Message " + i;
        }
        int all = store.activities.size(); // with the one of the project's creation: two pages

        // The first fetch stores only one page of two rows.
        send(ActivitiesService.createUserActivitiesIntent(app, ann, true));
        assertEquals(2, activities(null));
        // The next-page fetch appends the second page, so the count reaches all four activities.
        send(nextPage(ActivitiesService.createUserActivitiesIntent(app, ann, false)));
        assertEquals(all, activities(null));

        send(StorageService.getStorageIntent(app, "A360_Android_root_storage_ID", null, false, true));
        send(ActivitiesService.createProjectActivitiesIntent(app, project.id, true));
        send(nextPage(ActivitiesService.createProjectActivitiesIntent(app, project.id, false)));
        // Counting only rows marked with the project id shows that both pages of the project feed
        // were stored for it.
        assertEquals(all, activities(ActivityEntity.COLUMNS.FETCHED_FOR_PROJECT_ID + " = ?", project.id));

        CloudStore.Activity first = store.activities.values().iterator().next();
        ActivityEntity activity = BaseEntity.queryEntityById(ActivityEntity.class, ActivityEntity.CONTENT_URI, app.getContentResolver(), first.id);
        // Edited only on the server after the row was read, so the stored description can change
        // only through the single-activity fetch.
        first.description = "Edited";
        assertNotNull(send(ActivitiesService.createSingleActivityIntent(app, activity)).success);
        assertEquals("Edited", BaseEntity.queryEntityById(ActivityEntity.class, ActivityEntity.CONTENT_URI, app.getContentResolver(), first.id).description);

        assertNotNull(send(ActivitiesService.createAddCommentIntent(app, "Looks good", activity)).success);
        // The comment lands first in the server activity's list, and its server id is then found
        // in the local comments table.
        assertEquals("Looks good", first.comments.get(0).content);
        Cursor comments = app.getContentResolver().query(ActivityCommentsEntity.CONTENT_URI, null, "_id = ?", new String[]{first.comments.get(0).id}, null);
        assertEquals(1, comments.getCount());
        comments.close();
    }
}
