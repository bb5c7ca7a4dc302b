/*
 * Runs a content-resolver query in the background and hands its first row, as a FileCommentEntity,
 * to ViewerCommentsFragment2.refreshUpdatedComment. The fragment is held only weakly, so a query
 * still running does not keep it alive. The cursor is closed whether or not a row was found.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.lang.ref.WeakReference;

final class CommentQueryHandler extends AsyncQueryHandler {
    /**
     * If the fragment has been collected or the field is null, the query result is dropped.
     */
    private WeakReference<ViewerCommentsFragment2> commentsRef;

    public CommentQueryHandler(final ContentResolver cr, final ViewerCommentsFragment2 viewerCommentsFragment) {
        super(cr);
        commentsRef = new WeakReference<>(viewerCommentsFragment);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        if (cursor != null) {
            // Only the first row is read; the query issued by
            // ViewerCommentsFragment2.onReplyCreationFinished selects by _id.
            if (cursor.moveToFirst()) {
                final FileCommentEntity comment = BaseEntity.createFromCursor(FileCommentEntity.class, cursor);
                if (comment != null) {
                    if (commentsRef != null && commentsRef.get() != null) {
                        commentsRef.get().refreshUpdatedComment(comment);
                    }
                }
            }
            cursor.close();
        }
    }
}
