/*
 * Builds the body for adding a comment to a file: either a text comment, or a markup comment made
 * of SVG markup plus a JPEG snapshot. Both static factories pass their inputs to one private
 * constructor. The constructor parses the camera JSON into a generic object, Base64-encodes the
 * raw markup bytes into a CommentMarkup, and copies each attachment. Any input given as null
 * leaves its field null.
 */
package com.evrinex.sdk.model.requests;

import android.util.Base64;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddFileCommentRequest
{
    private static final String TAG = AddFileCommentRequest.class.getSimpleName();
    //region members
    public String message;

    public String sheet_guid;

    /**
     * Holds the parsed JSON tree rather than the raw string, so the camera's structure is carried
     * as it was given; it is null when no camera JSON is passed or when parsing fails.
     */
    public Object camera;

    public CommentMarkup markup;

    public List<CommentAttachment> attachments;

    public List<FileCommentObjectInfo> object_info;
    public List<FileCommentPointInfo> point_info;
    //endregion

    //region constructors
    private AddFileCommentRequest(String msg, String sheetGuid, String cameraJson, byte[] markup, List<CommentAttachment> attachments, List<FileCommentObjectInfo> objectIds, List<FileCommentPointInfo> pointInfos)
    {
        this.message = msg;
        this.sheet_guid = sheetGuid;
        if (cameraJson == null)
        {
            camera = null;
        }
        else
        {
            try
            {
                camera = AppUtils.fromJson(cameraJson, Object.class);
            }
            catch (IOException e)
            {
                camera = null;
            }
        }

        if (markup != null)
        {
            // NO_WRAP keeps the encoded markup on one line, with no newline characters inside the
            // string.
            String markupBase64 = Base64.encodeToString(markup, Base64.NO_WRAP);
            this.markup = new CommentMarkup(markupBase64);
        }

        if (attachments != null)
        {
            // Makes a new list of new CommentAttachment objects, so later changes to the caller's
            // list or its elements do not reach this request.
            this.attachments = new ArrayList<>();
            for (CommentAttachment attachment : attachments)
            {
                this.attachments.add(new CommentAttachment(attachment.mime_type, attachment.attachment_content));
            }
        }

        // Unlike attachments, the object and point lists are stored by reference, not copied.
        object_info = objectIds;
        point_info = pointInfos;
    }

    //endregion
    //region factory methods

    public static AddFileCommentRequest createFileCommentRequest(String msg, String sheetGuid, String camera, List<FileCommentObjectInfo> objectIds, List<FileCommentPointInfo> pointInfos)
    {
        // A plain comment carries no markup and no attachments, so both of those fields stay null.
        return new AddFileCommentRequest(msg, sheetGuid, camera, null, null, objectIds, pointInfos);
    }

    /**
     * Creates the file markup comment request.
     *
     * @param sheetGuid    the sheet guid
     * @param jsonCamera   the camera
     * @param markupBytes  the svg markup
     * @param jpegSnapshot the markup snapshot
     * @return the file markup comment request
     */
    public static AddFileCommentRequest createFileMarkupCommentRequest(String sheetGuid,
                                                                       String jsonCamera,
                                                                       byte[] markupBytes,
                                                                       byte[] jpegSnapshot)
    {
        List<CommentAttachment> attachments = new ArrayList<>();
        // The snapshot is Base64-encoded here, before the constructor runs, so the constructor
        // copies its string unchanged; the markup bytes, by contrast, are encoded inside the
        // constructor.
        String snapshotBase64 = Base64.encodeToString(jpegSnapshot, Base64.NO_WRAP);
        attachments.add(new CommentAttachment("image/jpeg", snapshotBase64));

        // A markup comment has no message text and no object or point info.
        return new AddFileCommentRequest(null, sheetGuid, jsonCamera, markupBytes, attachments, null, null);
    }

    //endregion
    //region SubClasses

    public static class CommentAttachment implements Serializable
    {
        //region members
        public String mime_type;
        public String attachment_content;
        //endregion
        //region constructors

        /**
         * Instantiates a new Comment attachment.
         *
         * @param mimeType          the mime type
         * @param attachmentContent the attachment content
         */
        public CommentAttachment(String mimeType, String attachmentContent)
        {
            mime_type = mimeType;
            attachment_content = attachmentContent;
        }
        //endregion
    }

    /**
     * The inner type Comment markup.
     */
    public class CommentMarkup implements Serializable
    {
        //region members
        public String mime_type = "image/svg+xml";
        public String markup_content;
        //endregion
        //region constructors

        /**
         * Instantiates a new Comment markup.
         */
        public CommentMarkup(String markupContent)
        {
            markup_content = markupContent;
        }
        //endregion
    }
    //endregion
}
