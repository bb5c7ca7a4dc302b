/*
 * Clears the viewer's files from the app's external files folder but keeps its downloads folder;
 * the one shared instance is reached through getHelper.
 */
package com.evrinex.nwviewer;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Housekeeping of the files the viewer keeps on the device. NwView hands native code the app's
 * external files folder as its working folder; what the viewer writes there (cached model data,
 * crash dumps, its copied assets) is the viewer's. The downloads folder belongs to the app's
 * own file downloads and stays.
 */
public class NwHelpers {

    private static final NwHelpers HELPER = new NwHelpers();

    public static NwHelpers getHelper() {
        return HELPER;
    }

    /**
     * Deletes the viewer's local files. Copied assets come back on the next surface creation,
     * since their version marker goes with them.
     */
    public void clearCacheFiles(Context context) {
        File mainDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; nothing is
        // deleted then.
        if (mainDir == null) {
            return;
        }
        File[] files = mainDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only a top-level entry with exactly the DIRECTORY_DOWNLOADS name is kept; a folder
            // of that name deeper down goes with its parent.
            if (!file.getName().equals(Environment.DIRECTORY_DOWNLOADS)) {
                delete(file);
            }
        }
    }

    private void delete(File file) {
        // Depth-first, because a folder can be deleted only once it is empty; for a plain file
        // listFiles gives null and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
