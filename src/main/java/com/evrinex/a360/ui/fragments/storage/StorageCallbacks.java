package com.evrinex.a360.ui.fragments.storage;

import com.evrinex.sdk.model.entities.FolderEntity;

// interface to the host activity
public interface StorageCallbacks {
    void onSelectionCleared();
    /**
     * buttonTextResId is the label from the arguments. folderEntity may be null.
     */
    void onStorageSelected(int buttonTextResId, FolderEntity folderEntity);
    void onFolderSelected(String id, String name, FolderEntity folder);
    /**
     * Shows how files get uploaded.
     */
    void showUploadHelp();
}
