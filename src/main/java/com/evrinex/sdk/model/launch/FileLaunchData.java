package com.evrinex.sdk.model.launch;

import com.evrinex.sdk.model.entities.FileEntity;

/**
 * Use this launch data to open the hubs list activity, which will lead to the specified file.
 */
public class FileLaunchData extends HubLaunchData {

    //region members

    // Different use case we know about when you are using FileEntity
    public enum FileLaunchReason
    {
        FileUploaded, FileTranslationRequest, Link
    }

    // Different sources from which this file is launched.
    public enum FileLaunchSource
    {
        UrlScheme, Intent
    }

    // Either this entity or the fileLink should be not null
    public FileEntity mFileEntity;

    /** Id of the file entity; null when the file is launched by link. */
    public final String mFileId;

    // File link which should contain the file ID. Only when you do not have the entity this can be used.
    public final String mFileLink;

    public final FileLaunchSource mFileLaunchSource;

    // Why are we launching the file.
    public final FileLaunchReason mFileLaunchReason;
    //endregion

    public FileLaunchData(FileEntity fileEntity, String hubId, FileLaunchSource source, FileLaunchReason launchReason) {
        // fileEntity is dereferenced at once, so a null entity throws NullPointerException here.
        // This path uses OPEN_FILE_IN_FOLDER.
        super(LaunchType.OPEN_FILE_IN_FOLDER, hubId);
        mFileEntity = fileEntity;
        mFileId = fileEntity.id;
        mFileLink = null;
        mFileLaunchSource = source;
        mFileLaunchReason = launchReason;
    }

    /**
     * The link path uses OPEN_FILE and leaves mFileEntity and mFileId null, so consumers must
     * resolve the file from mFileLink.
     */
    public FileLaunchData(String fileLink, String hubId, FileLaunchSource source, FileLaunchReason launchReason) {
        super(LaunchType.OPEN_FILE, hubId);
        mFileLink = fileLink;
        mFileId = null;
        mFileLaunchSource = source;
        mFileLaunchReason = launchReason;
    }
}
