/*
 * Static helpers that share no state and may be called in any order. getExpansionAPKFileName
 * builds the name that doesFileExist then looks for in the package's obb folder on external
 * storage. getDownloaderStringResourceIDFromState turns a downloader state number into a string
 * resource for display.
 */
package com.evrinex.expansionlibrary.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.evrinex.a360.R;

import java.io.File;

/**
 * Names, locations and download states of the app's expansion files (the .obb files under
 * Android/obb/&lt;package&gt; on external storage).
 */
public class Helpers {

    /**
     * @return the expansion file's name, e.g. "main.3.com.example.obb" or "patch.4.com.example.obb"
     */
    public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /**
     * True when the named expansion file exists with the given size. A file of another size is
     * deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        // The folder is the external storage root plus Android/obb/ and the package name, so for
        // package com.example the name main.3.com.example.obb is looked for in
        // Android/obb/com.example under that root.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName(), fileName);
        if (!file.exists()) {
            return false;
        }
        // The size must match exactly in bytes, so a partly downloaded or larger file counts as
        // absent.
        if (file.length() == fileSize) {
            return true;
        }
        // The result of delete is ignored, so false is returned whether or not the mismatched file
        // was removed.
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /**
     * Maps a download state to its description: 1 idle, 2 fetching the URL, 3 connecting,
     * 4 downloading, 5 completed, 6 to 14 paused, 15 unlicensed, 16 URL fetch failed, 17 storage
     * full, 18 cancelled, anything else failed.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1:
                return R.string.downloader_state_idle;
            case 2:
                return R.string.downloader_state_fetching_url;
            case 3:
                return R.string.downloader_state_connecting;
            case 4:
                return R.string.downloader_state_downloading;
            case 5:
                return R.string.downloader_state_completed;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.string.downloader_state_paused;
            case 15:
                return R.string.downloader_state_failed_unlicensed;
            case 16:
                return R.string.downloader_state_failed_fetching_url;
            case 17:
                return R.string.downloader_state_failed_sdcard_full;
            case 18:
                return R.string.downloader_state_failed_cancelled;
            // Every state outside 1 to 18, including 0 and negative numbers, falls to the generic
            // failure text.
            default:
                return R.string.downloader_state_failed;
        }
    }
}
