/*
 * A dialog for posting a new top-level comment on a file version. The factories put the file and
 * version ids, the sheet guid, the camera JSON and, optionally, object and point info lists into
 * the arguments Bundle. onViewCreated copies the sheet, camera and info values back into fields.
 * getServiceIntent then passes those fields to the add-comment intent, together with fileId,
 * versionId and commentText. The other overrides supply the event posted for each outcome and the
 * dialog's title, hint and button strings.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.CommentEvent;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;

import java.util.ArrayList;

public final class NewCommentFragment extends CommentInputDialog {

    /**
     * Filled from the arguments in onViewCreated; null before that.
     */
    private String sheetGuid;

    private String cameraJson;

    /**
     * Set only when the fragment was built with newInstanceWithInfo; otherwise null, and passed on
     * to the intent as null.
     */
    private ArrayList<FileCommentObjectInfo> objectInfoList;
    private ArrayList<FileCommentPointInfo> pointInfoList;

    public static NewCommentFragment newInstance(final String fileId, final String versionId, final String sheetGuid, final String cameraJson) {
        NewCommentFragment frag = new NewCommentFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ARGS_SHEET_GUID", sheetGuid);
        args.putSerializable("ARGS_FILE_ID", fileId);
        args.putSerializable("ARGS_VERSION_ID", versionId);
        frag.setArguments(args);
        args.putSerializable("ARGS_CAMERA_JSON", cameraJson);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds through newInstance, then adds the two lists to the same Bundle, so every key
     * newInstance stored is kept.
     */
    public static NewCommentFragment newInstanceWithInfo(final String fileId, final String versionId, final String sheetGuid, final String cameraJson, ArrayList<FileCommentObjectInfo> objectInfoList, final ArrayList<FileCommentPointInfo> pointInfoList) {
        NewCommentFragment frag = newInstance(fileId, versionId, sheetGuid, cameraJson);
        final Bundle args = frag.getArguments();
        args.putSerializable("ARGS_OBJECT_INFO", objectInfoList);
        args.putSerializable("ARGS_POINT_INFO", pointInfoList);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Intent getServiceIntent() {
        // Reads fields that onViewCreated fills, so it depends on the view having been created
        // first.
        return FileCommentsService.createAddCommentIntent(getActivity(), fileId, versionId, commentText, sheetGuid, cameraJson, null, null, objectInfoList, pointInfoList);
    }

    @Override
    protected void onPostResult(boolean success) {
        // One event carries both outcomes, distinguished by the flag.
        CommentEvent.postCreationResult(success);
    }

    @Override
    protected void onCancelled() {
        CommentEvent.postCreationCanceled();
    }

    @Override
    protected void onPosted() {
        CommentEvent.postCommentPosted();
    }

    @Override
    protected int getTitleResId() {
        return R.string.viewer_comment_new_comment_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.viewer_comment_leave_a_comment;
    }

    @Override
    protected int getPostButtonTextResId() {
        return R.string.post;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Reached when the fragment was created with the constructor and not through a factory.
        if (args == null) {
            throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
        }

        // The containsKey guards leave a field null when its key was never stored; values stored
        // with putSerializable are read back with the typed getters.
        sheetGuid = args.containsKey("ARGS_SHEET_GUID") ? args.getString("ARGS_SHEET_GUID") : null;
        cameraJson = args.containsKey("ARGS_CAMERA_JSON") ? args.getString("ARGS_CAMERA_JSON") : null;
        objectInfoList = args.containsKey("ARGS_OBJECT_INFO") ? (ArrayList<FileCommentObjectInfo>) args.getSerializable("ARGS_OBJECT_INFO") : null;
        pointInfoList = args.containsKey("ARGS_OBJECT_INFO") ? (ArrayList<FileCommentPointInfo>) args.getSerializable("ARGS_POINT_INFO") : null;
    }
}
