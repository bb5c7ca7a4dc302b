/*
 * Adds the file list and the file count, both kept only in the entry's content JSON, and reports
 * one of two type codes.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.FileEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Files shared in a project: type 2 for one file, 6 for several.
 */
public class FileAct extends ActivityEntity {

    public BaseApiEntitiesList<FileEntity> files;

    @JsonProperty("num_of_files")
    public int numOfFiles;

    @Override
    public String getEntityType() {
        // Keeps "6" only when the parsed type was "6"; any other value, including null, reports
        // "2".
        return "6".equals(type) ? "6" : "2";
    }

    /**
     * An entry without files is not shown.
     */
    public boolean isValidFileAct() {
        return files != null && !files.isEmpty();
    }
}
