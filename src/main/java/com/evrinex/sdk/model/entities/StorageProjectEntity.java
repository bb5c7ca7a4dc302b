package com.evrinex.sdk.model.entities;

/**
 * A project listed among storage entries (type "2"); it is stored as a folder.
 */
public class StorageProjectEntity extends FolderEntity {
}
