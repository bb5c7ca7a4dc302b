/*
 * Exercises MainContentProvider through the ContentResolver with no server involved. setUp inserts
 * hub h1, marked default, and hub h2, and leaves the session with no hub set. Each test then
 * writes entities with toContentValues and reads them back with BaseEntity.createFromCursor. The
 * tests fix three behaviours: rows of scoped tables are stamped with and filtered by the current
 * hub, a hub_id query parameter selects another hub or ALL, and comment and activity reads join
 * their owner's user row.
 */
package com.evrinex.sdk.controller.content_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.MessageAct;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Entities written and read back through MainContentProvider, whose rows belong to the current hub.
 */
@RunWith(RobolectricTestRunner.class)
public class MainContentProviderTest {

    private ContentResolver resolver;
    private UserSession session;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, the provider is up before anything reads an entity's CONTENT_URI
        Robolectric.setupContentProvider(MainContentProvider.class);
        resolver = app.getContentResolver();
        session = UserSession.getInstance();
        // Gives the singleton this test's application and drops any hub an earlier test left. With
        // no hub set, the rows below are expected to land in h1, the hub marked default.
        session.context = app;
        session.setHub(null);
        resolver.insert(HubEntity.CONTENT_URI, hub("h1", true).toContentValues());
        resolver.insert(HubEntity.CONTENT_URI, hub("h2", false).toContentValues());
    }

    private static HubEntity hub(String id, boolean isDefault) {
        HubEntity hub = new HubEntity();
        hub.id = id;
        hub.name = "Hub " + id;
        hub.isDefault = isDefault;
        return hub;
    }

    private static FileEntity file(String id, String name) {
        FileEntity file = new FileEntity();
        file.id = id;
        file.name = name;
        // Every file gets the same parent, which the first test checks on read-back.
        file.parent = "folder1";
        return file;
    }

    /**
     * Returns the first row whose _id matches, built as cls, or null when the query finds nothing.
     * The cursor is closed on both paths.
     */
    private <T> T queryOne(Class<T> cls, Uri uri, String id) {
        Cursor cursor = resolver.query(uri, null, "_id = ?", new String[]{id}, null);
        try {
            return cursor.moveToFirst() ? BaseEntity.createFromCursor(cls, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void fileIsInsertedReadUpdatedAndDeleted() {
        resolver.insert(FileEntity.CONTENT_URI, file("f1", "plan.dwg").toContentValues());

        FileEntity read = queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f1");
        assertEquals("plan.dwg", read.name);
        assertEquals("folder1", read.parent);
        // hubId was never set on the entity: the provider stamped the row with h1, the default
        // hub.
        assertEquals("h1", read.hubId);

        ContentValues values = new ContentValues();
        values.put(FileEntity.COLUMNS.NAME, "plan2.dwg");
        // update and delete return the number of rows affected, so 1 shows the row was found under
        // the current hub.
        assertEquals(1, resolver.update(FileEntity.CONTENT_URI, values, "_id = ?", new String[]{"f1"}));
        assertEquals("plan2.dwg", queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f1").name);

        assertEquals(1, resolver.delete(FileEntity.CONTENT_URI, "_id = ?", new String[]{"f1"}));
        assertEquals(null, queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f1"));
    }

    @Test
    public void rowsAreScopedByTheCurrentHub() {
        resolver.insert(FileEntity.CONTENT_URI, file("f1", "in h1").toContentValues());
        FolderEntity folder = new FolderEntity();
        folder.id = "d1";
        folder.name = "folder in h1";
        resolver.insert(FolderEntity.CONTENT_URI, folder.toContentValues());
        // The hub_id query parameter writes this file into h2 even though h1 is current.
        resolver.insert(Uri.parse(FileEntity.CONTENT_URI + "?hub_id=h2"), file("f2", "in h2").toContentValues());

        // the storage view lists the current hub's files and folders only
        Cursor storage = resolver.query(com.evrinex.sdk.model.entities.StorageEntity.CONTENT_URI,
                new String[]{"_id"}, null, null, "_id");
        // f1 and d1 belong to h1 and f2 belongs to h2, so the current-hub view counts 2.
        assertEquals(2, storage.getCount());
        storage.close();
        // Without a parameter the query is limited to h1 and f2 stays hidden. Either hub_id=h2 or
        // hub_id=ALL makes it visible.
        assertEquals(null, queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f2"));
        assertEquals("in h2", queryOne(FileEntity.class, Uri.parse(FileEntity.CONTENT_URI + "?hub_id=h2"), "f2").name);
        assertEquals("in h2", queryOne(FileEntity.class, Uri.parse(FileEntity.CONTENT_URI + "?hub_id=ALL"), "f2").name);

        // switching the hub switches the rows; hubs themselves are not scoped
        session.setHub(queryOne(HubEntity.class, HubEntity.CONTENT_URI, "h2"));
        assertEquals("in h2", queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f2").name);
        assertEquals(null, queryOne(FileEntity.class, FileEntity.CONTENT_URI, "f1"));
        // d1 belongs to h1, so with h2 current the delete matches no row and returns 0.
        assertEquals(0, resolver.delete(FolderEntity.CONTENT_URI, "_id = ?", new String[]{"d1"}));
        // Hub rows are not filtered by hub, so h1 is still found while h2 is current.
        assertEquals("Hub h1", queryOne(HubEntity.class, HubEntity.CONTENT_URI, "h1").name);
    }

    @Test
    public void activityAndCommentAreReadWithTheirOwnerJoined() throws Exception {
        UserInfoEntity owner = new UserInfoEntity();
        owner.id = "u1";
        owner.firstName = "Ada";
        owner.lastName = "Lovelace";
        resolver.insert(UserInfoEntity.CONTENT_URI, owner.toContentValues());
        ActivityCommentsEntity comment = new ActivityCommentsEntity();
        comment.id = "c1";
        comment.activityId = "a1";
        comment.ownerId = "u1";
        comment.content = "Looks good";
        comment.dateMs = "1000";
        resolver.insert(ActivityCommentsEntity.CONTENT_URI, comment.toContentValues());

        // Columns in this query carry the comments__ table prefix, so the selection has to name
        // ACTIVITY_ID that way.
        Cursor cursor = resolver.query(ActivityCommentsEntity.CONTENT_URI, null, "comments__ACTIVITY_ID = ?",
                new String[]{"a1"}, null);
        assertTrue(cursor.moveToFirst());
        ActivityCommentsEntity read = BaseEntity.createFromCursor(ActivityCommentsEntity.class, cursor);
        cursor.close();
        assertEquals("Looks good", read.content);
        // The owner's name comes from the user row matched on ownerId; the comment row itself
        // holds only the id.
        assertEquals("Ada Lovelace", read.ownerEntity.getFullName());
        // isSyncing was never set, and it reads back false.
        assertFalse(read.isSyncing);

        // an activity row keeps the whole entry as JSON, as ActivitiesService stores it
        MessageAct message = new MessageAct();
        message.id = "a1";
        message.type = "0";
        message.ownerId = "u1";
        message.subject = "Kick-off";
        message.body = "Monday 9:00";
        message.typeInDb = message.getEntityType();
        // contentJsonAll is still null when the entry is serialized, so the stored JSON does not
        // contain itself. typeInDb is set first, so it is part of that JSON.
        message.contentJsonAll = new ObjectMapper().writeValueAsString(message);
        resolver.insert(ActivityEntity.CONTENT_URI, message.toContentValues());
        // The type column also carries a table prefix; "0" matches the type set on the message.
        cursor = resolver.query(ActivityEntity.CONTENT_URI, null, "activity__type = ?", new String[]{"0"}, null);
        assertTrue(cursor.moveToFirst());
        MessageAct readMessage = BaseEntity.createFromCursor(MessageAct.class, cursor);
        cursor.close();
        // body is restored from the stored JSON entry, and the owner again from the joined user
        // row.
        assertEquals("Monday 9:00", readMessage.body);
        assertEquals("Ada Lovelace", readMessage.ownerEntity.getFullName());
    }
}
