/*
 * Points a comment's markup SVG at either a locally cached file or its remote URL. storageUrl
 * builds the local path once per instance from a cache folder shared by all instances plus the
 * comment id, and getSvgUri prefers that path when the file exists.
 */
package com.evrinex.sdk.model.entities.file_comments;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.Serializable;

public class DownloadMarkupData implements Serializable {

    private static final String TAG = DownloadMarkupData.class.getSimpleName();

    @JsonProperty("url")
    public String remoteUrl;

    public String commentId;

    private String mStorageUrl;
    /**
     * Shared by all instances and set at most once, after the external cache directory is found;
     * it stays null while that directory is unavailable.
     */
    private static String mStorageSvgFolder = null;
    private static final String SVG_FOLDER = "markups_svgs";

    public DownloadMarkupData() {}

    @JsonIgnore
    private void setupCacheFolder(Context context) {
        if (mStorageSvgFolder == null) {
            File externalCacheDirectory = context.getExternalCacheDir();
            if (externalCacheDirectory != null && externalCacheDirectory.exists()) {
                File filesFolder = new File(externalCacheDirectory.getAbsolutePath() + "/" + SVG_FOLDER + "/");
                if (!filesFolder.exists()) {
                    filesFolder.mkdirs();
                }
                mStorageSvgFolder = filesFolder.getAbsolutePath();
            }
        }
    }

    @JsonIgnore
    public String storageUrl(Context context) {
        // The path is computed on the first call and then reused, so commentId must be set
        // beforehand; later changes to commentId or the context have no effect.
        if (mStorageUrl == null) {
            setupCacheFolder(context);
            mStorageUrl = mStorageSvgFolder + "/" + commentId;
        }
        return mStorageUrl;
    }

    @JsonIgnore
    public boolean isMarkupInLocalStorage(Context context) {
        String path = storageUrl(context);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @JsonIgnore
    public String getSvgUri(Context context) {
        // Reuses the mStorageUrl that isMarkupInLocalStorage just filled; when the cached file is
        // missing, the remote URL is returned instead.
        return isMarkupInLocalStorage(context) ? mStorageUrl : remoteUrl;
    }

}
