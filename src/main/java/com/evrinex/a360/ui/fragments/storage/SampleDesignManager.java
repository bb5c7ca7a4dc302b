/*
 * Reads the sample design list stored as JSON in the session preferences. Each design becomes an
 * insert operation on the file content provider, so it shows up as a file row.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.ContentProviderOperation;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.UserSession;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SampleDesignEntity;

import java.io.IOException;
import java.util.List;

/**
 * The sample designs the remote configuration lists, and their rows in the storage root.
 */
final class SampleDesignManager {

    private SampleDesignManager() {
    }

    /**
     * @return the configured sample designs, or null when the configuration lists none or cannot
     * be read.
     */
    static List<SampleDesignEntity> getSampleDesigns() {
        // A missing preference is reported as null, not as an empty list, so callers must check
        // for null.
        final String json = UserSession.getInstance().preferences.getString("sample_designs");
        if (json == null) {
            return null;
        }
        try {
            return AppUtils.fromJsonList(json, SampleDesignEntity.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static ContentProviderOperation createInsertOperation(final SampleDesignEntity sampleDesign) {
        // A new FileEntity is filled from the sample design, and its content values become the row
        // that the insert writes.
        final FileEntity fileEntity = new FileEntity();
        fileEntity.setSampleDesign(sampleDesign);
        return ContentProviderOperation.newInsert(FileEntity.CONTENT_URI)
                .withValues(fileEntity.toContentValues()).build();
    }
}
