/*
 * Maps a folder to the analytics string resource IDs that describe an upload's destination. Both
 * methods return resource IDs, not text; callers such as the upload callback resolve them with
 * getString or pass them on as they are.
 */
package com.evrinex.a360.ui.activities.newContent;

import com.evrinex.a360.R;
import com.evrinex.sdk.model.entities.FolderEntity;

public final class AnalyticsValues {
    public static int getAnalyticsTarget(FolderEntity folder) {
        int analyticsTarget;
        // Nitrogen and Buzzsaw sources each get their own target value. Every other source,
        // including any added later, falls through to the project target.
        switch (folder.entitySource)
        {
            case Nitrogen:
                analyticsTarget = R.string.analytics_value_target_a360_drive;
                break;
            case Buzzsaw:
                analyticsTarget = R.string.analytics_value_target_buzzsaw;
                break;
            default:
                analyticsTarget = R.string.analytics_value_target_project;
                break;
        }
        return analyticsTarget;
    }

    public static int getAnalyticsFolderType(FolderEntity folderEntity) {
        // The literal is on the left of equals, so a folder with a null parent is reported as a
        // subfolder and does not throw.
        return "A360_Android_root_storage_ID".equals(folderEntity.parent)? R.string.analytics_value_folder_root : R.string.analytics_value_folder_subfolder;
    }
}
