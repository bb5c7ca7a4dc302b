package com.evrinex.sdk.model.entities;

/**
 * Folders add no columns beyond those of StorageEntity.
 */
public class FolderEntity$COLUMNS extends StorageEntity$COLUMNS {
}
