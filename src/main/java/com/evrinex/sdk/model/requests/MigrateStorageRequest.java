/*
 * Request body listing files to migrate. The constructor copies each FileEntity's id into file_ids
 * in list order, keeping duplicates and null ids. An empty list sends an empty array.
 */
package com.evrinex.sdk.model.requests;

import com.evrinex.sdk.model.entities.FileEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Asks to move files of the old storage: the ids of the files.
 */
public class MigrateStorageRequest {

    @JsonProperty("file_ids")
    public ArrayList<String> fileIds = new ArrayList<String>();

    public MigrateStorageRequest(ArrayList<FileEntity> files) {
        for (FileEntity file : files) {
            fileIds.add(file.id);
        }
    }
}
