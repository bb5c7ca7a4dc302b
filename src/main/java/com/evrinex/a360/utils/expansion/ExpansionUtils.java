/*
 * Maps sample designs to folders in app-private storage. The pack unzips into files/expansion, and
 * each design has a subfolder named by its analytics filename.
 */
package com.evrinex.a360.utils.expansion;

import android.content.Context;

import com.evrinex.sdk.model.entities.FileEntity;

import java.io.File;

/**
 * Where the unpacked expansion pack lives: one folder per sample design.
 */
public final class ExpansionUtils {

    private ExpansionUtils() {
    }

    public static String getUnzipFolderPath(final Context context) {
        return new File(context.getFilesDir(), "expansion").getAbsolutePath();
    }

    public static boolean isExpansionUnzipped(final Context context) {
        // list() gives null when the folder is missing. A folder that exists but is empty also
        // counts as not unzipped.
        final String[] content = new File(getUnzipFolderPath(context)).list();
        return content != null && content.length > 0;
    }

    public static File getSampleDesignFolder(final Context context, final String name) {
        return new File(getUnzipFolderPath(context), name);
    }

    /**
     * @return the unpacked folder of the sample design, or null when the pack does not hold it.
     */
    public static String getSampleDesignFilePath(final Context context, final FileEntity file) {
        if (file.sampleDesignAnalyticsFilename == null) {
            return null;
        }
        final File folder = getSampleDesignFolder(context, file.sampleDesignAnalyticsFilename);
        // Only an existing directory counts. A missing entry, or a plain file with that name,
        // gives null.
        return folder.isDirectory() ? folder.getAbsolutePath() : null;
    }
}
