/*
 * Decides from the extension alone whether a path names an image. The extension is lower-cased and
 * looked up in Android's MimeTypeMap, and any image/ MIME type counts.
 */
package com.evrinex.a360.utils;

import android.webkit.MimeTypeMap;

import com.evrinex.sdk.controller.FileTypeHelper;

/**
 * Tells files on the device apart by their names.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return true when the path's extension is that of an image type.
     */
    public static boolean isImageFile(final String path) {
        if (path == null) {
            return false;
        }
        // Lower-casing comes first because MimeTypeMap lookups are case-sensitive, so an
        // upper-case extension such as JPG is matched as jpg.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileTypeHelper.getFileExtension(path, null).toLowerCase());
        // An unknown extension gives a null MIME type, which counts as not an image.
        return mimeType != null && mimeType.startsWith("image/");
    }
}
