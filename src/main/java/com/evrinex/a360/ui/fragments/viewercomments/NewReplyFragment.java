/*
 * A dialog for replying to an existing comment. newInstance stores the file, version and parent
 * comment ids in the arguments. getServiceIntent reads the parent id into a field and builds the
 * add-reply intent with it. The result, cancel and posted hooks then post reply-specific events,
 * and a successful result carries that parent id.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.Intent;
import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.ReplyCreationEvent;
import com.evrinex.a360.controller.events.ReplyCreationFailureEvent;
import com.evrinex.a360.controller.events.ReplyCreationSuccessEvent;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;

public final class NewReplyFragment extends CommentInputDialog {

    /**
     * Null until getServiceIntent has run, so onPostResult only reports a parent id after the
     * intent has been built.
     */
    private String parentId;

    public static NewReplyFragment newInstance(final String fileId, final String versionId, final String parentId) {
        NewReplyFragment frag = new NewReplyFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ARGS_FILE_ID", fileId);
        args.putSerializable("ARGS_VERSION_ID", versionId);
        args.putSerializable("ARGS_PARENT_ID", parentId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Intent getServiceIntent() {
        // The parent id is read here rather than at view creation; if the key is absent, any
        // earlier value is kept.
        if (getArguments() != null) {
            if (getArguments().containsKey("ARGS_PARENT_ID")) {
                parentId = getArguments().getString("ARGS_PARENT_ID");
            }
        }
        return FileCommentsService.createAddReplyIntent(getActivity(), fileId, versionId, commentText, parentId);
    }

    @Override
    protected void onPostResult(boolean success) {
        // Success and failure go to separate event types, and only success carries parentId.
        if (success) {
            ReplyCreationSuccessEvent.postCreationSuccess(parentId);
        } else {
            ReplyCreationFailureEvent.postCreationFailure();
        }
    }

    @Override
    protected void onCancelled() {
        ReplyCreationEvent.postCreationCanceled();
    }

    @Override
    protected void onPosted() {
        ReplyCreationEvent.postPosted();
    }


    @Override
    protected int getTitleResId() {
        return R.string.viewer_comment_new_reply_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.viewer_comment_leave_a_reply;
    }

    @Override
    protected int getPostButtonTextResId() {
        return R.string.viewer_comment_reply;
    }
}
