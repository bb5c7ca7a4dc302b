/*
 * Exercises FileCommentsService on a translated sheet and on a plain upload. Comments with text or
 * markup files are added, listed together with one written straight into the server store, replied
 * to, deleted, and sent again after a failure. Some calls are intents passed to send.
 * startDownloadSvgs, deleteComment and retryFailedComments are static calls whose work finishes
 * only after host.settle(). deleteComment reports into an Answer passed in.
 */
package com.evrinex.sdk.controller.service.content.comments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.util.ManifestRequest;
import com.evrinex.sdk.StandInFileTest;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.stubs.server.CloudStore;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileCommentsServiceTest extends StandInFileTest {

    private List<FileCommentEntity> comments(String fileId) {
        Cursor c = app.getContentResolver().query(FileCommentEntity.CONTENT_URI, null, "file_comment__fileId = ?", new String[]{fileId}, null);
        // The cursor is moved to the first row before fillFromCursor reads it.
        c.moveToFirst();
        List<FileCommentEntity> rows = BaseApiEntitiesList.fillFromCursor(FileCommentEntity.class, c);
        c.close();
        return rows;
    }

    private FileCommentEntity withMessage(List<FileCommentEntity> rows, String message) {
        for (FileCommentEntity row : rows) {
            // equals is called on the argument, so rows with a null message are skipped without
            // throwing.
            if (message.equals(row.message)) {
                return row;
            }
        }
        // Returns null when no row carries the message; the deletion checks rely on this.
        return null;
    }

    @Test
    public void commentsAreAddedListedRepliedToAndDeletedAndTheirMarkupsDownloaded() throws Exception {
        SheetEntity sheet = translatedSheet("bracket.stl", "solid bracket\nendsolid bracket\n".getBytes(StandardCharsets.UTF_8));
        String fileId = sheet.fileId;
        byte[] svg = "<svg xmlns='http://www.w3.org/2000/svg'><circle r='4'/></svg>".getBytes(StandardCharsets.UTF_8);
        File markup = new File(app.getFilesDir(), "markup.svg");
        Files.write(markup.toPath(), svg);
        File shot = new File(app.getFilesDir(), "markup.png");
        // The screenshot file only needs to exist with some bytes; its content is never read back.
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        // The first comment carries markup and screenshot paths but no text; the second has text
        // only.
        send(FileCommentsService.createAddCommentIntent(app, fileId, sheet.fileVersionId, null, sheet.guid, null,
                markup.getPath(), shot.getPath(), null, null));
        send(FileCommentsService.createAddCommentIntent(app, fileId, sheet.fileVersionId, "Check the hole", sheet.guid, null,
                null, null, null, null));
        assertEquals(2, server.store().comments.size());

        // Owned by a second user and put straight into the store, so the app learns of it only
        // from the listing.
        CloudStore.Comment other = new CloudStore.Comment();
        other.id = "comment-by-bob";
        other.fileId = fileId;
        other.ownerId = server.store().createUser("bob@example.com", "Bob", "Stone").id;
        other.message = "Seen";
        server.store().comments.put(other.id, other);
        ManifestRequest model = new ManifestRequest(sheet.getFileUrl(), sheet.getResourceUrl(), sheet.guid, sheet.getHeaders(), false);
        send(FileCommentsService.createGetCommentsIntent(app, fileId, false, model));
        List<FileCommentEntity> rows = comments(fileId);
        // Three rows: the signed-in user's two comments plus the other user's one.
        assertEquals(3, rows.size());

        FileCommentEntity hole = withMessage(rows, "Check the hole");
        send(FileCommentsService.createAddReplyIntent(app, fileId, sheet.fileVersionId, "Drilled", hole.id));
        // The reply is stored inside its parent's replies, not as its own row; the later count of
        // 2 depends on this.
        assertEquals("Drilled", withMessage(comments(fileId), "Check the hole").replies.get(0).message);

        FileCommentEntity drawn = null;
        for (FileCommentEntity row : rows) {
            // Keeps the last row that has markup data; only the first comment had markup, so this
            // picks it.
            drawn = row.downloadMarkupData != null ? row : drawn;
        }
        FileCommentsService.startDownloadSvgs(app, new ArrayList<>(Collections.singletonList(drawn.downloadMarkupData)));
        host.settle();
        // The downloaded SVG at the storage path matches the uploaded bytes exactly.
        assertArrayEquals(svg, Files.readAllBytes(new File(drawn.downloadMarkupData.storageUrl(app)).toPath()));

        Answer deleted = new Answer();
        FileCommentsService.deleteComment(app, hole.getDeleteCommentAction(), hole.id, deleted);
        host.settle();
        assertNotNull(deleted.success);
        // The server keeps the comment and flags it deleted, while the local row is removed.
        assertTrue(server.store().comments.get(hole.id).deleted);
        assertEquals(null, withMessage(comments(fileId), "Check the hole"));
        // someone else's comment stays
        Answer refused = new Answer();
        FileCommentsService.deleteComment(app, withMessage(rows, "Seen").getDeleteCommentAction(), other.id, refused);
        host.settle();
        // Deleting the other user's comment is refused with code 170.
        assertEquals(Integer.valueOf(170), refused.code);
        // Three rows minus the deleted one; the refused delete leaves the other user's comment
        // stored.
        assertEquals(2, comments(fileId).size());
    }

    @Test
    public void commentThatCouldNotBeSentIsKeptAndSentOnRetry() throws Exception {
        String fileId = upload("note.txt", "a note".getBytes(StandardCharsets.UTF_8), hourlyChecks()).id;
        int port = server.port();
        // The port is saved so the server can restart on the same port.
        server.stop();
        send(FileCommentsService.createAddCommentIntent(app, fileId, null, "Offline remark", null, null, null, null, null, null));
        // With the server down, the comment is still stored locally and flagged isFailed.
        assertTrue(withMessage(comments(fileId), "Offline remark").isFailed);

        server.start(port);
        FileCommentsService.retryFailedComments(app);
        host.settle();
        assertEquals("Offline remark", server.store().comments.values().iterator().next().message);
        FileCommentEntity sent = withMessage(comments(fileId), "Offline remark");
        // After the retry, the local row's id equals the id the server assigned.
        assertEquals(server.store().comments.keySet().iterator().next(), sent.id);
    }
}
