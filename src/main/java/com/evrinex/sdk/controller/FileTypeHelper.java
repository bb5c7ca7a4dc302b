package com.evrinex.sdk.controller;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evrinex.sdk.model.entities.FileEntity;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Classifies files by extension and MIME type. Every method is static.
 */
public class FileTypeHelper {

    private static final String EXTENSION_DEFAULT = "";
    private final static Map<String, Boolean> imageExtensions;
    private final static Map<String, Boolean> mediaExtensions;
    static {
        // Only the keys matter, since lookups test for presence. Keys must be lower case because
        // containsExtension lowercases before looking up.
        imageExtensions = new HashMap<String, Boolean>() {
            {
                put("png", true);
                put("jpg", true);
                put("jpeg", true);
                put("bmp", true);
                put("webp", true);
                put("gif", true);
            }
        };

        mediaExtensions = new HashMap<String, Boolean>() {
            {
                put("3gp", true);
                put("mp4", true);
                put("ts", true);
                put("webm", true);
                put("mkv", true);
                put("m4a", true);
                put("aac", true);
                put("flac", true);
                put("mp3", true);
                put("xmf", true);
                put("mxmf", true);
                put("rtttl", true);
                put("rtx", true);
                put("ota", true);
                put("imy", true);
                put("ogg", true);
                put("wav", true);
            }
        };
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". Returns "" for an empty
     * name, a name ending in ".", or a dot only inside a folder part.
     */
    public static String getFileExtension(String name, String mimeType) {
        String extension = EXTENSION_DEFAULT;
        if (!TextUtils.isEmpty(name)) {
            int fileNameEnd = name.lastIndexOf('.');
            int folderNameEnd = name.lastIndexOf('/');

            // A dot before the last slash belongs to a folder, so "dir.v2/readme" gives "". With
            // neither a dot nor a slash, both are -1 and this branch runs.
            if (fileNameEnd >= folderNameEnd) {
                fileNameEnd = name.lastIndexOf('.');
                if (fileNameEnd <= 0) {
                    // There is no dot, or starts with a dot (a hidden file,
                    // e.g. ".cshrc") and no type - we consider there is no extension
                     if(isFusion360Type(mimeType)){
                         // Only a name without a usable dot can get this made-up extension, and
                         // only for the Fusion360 MIME type.
                         extension="Fusion360";
                     }
                }
                else
                    extension = name.substring(fileNameEnd + 1);
            }

            // otherwise folders have no extension
            // if name ends with "." ,then we return EXTENSION_DEFAULT
        }
        return extension;
    }

    /**
     * if valid mimeType, plus Extension belongs to valid Extension list, then
     * it's image file.
     */
    public static boolean isImageFile(FileEntity entity) {
        // The MIME type and the extension must both agree. The extension test ignores case, so
        // "photo.PNG" with "image/png" is an image.
        return (entity != null)
                && (entity.getMimeType().startsWith("image/")
                || entity.getMimeType().equals("application/image"))
                && containsExtension(getEntityExtension(entity), imageExtensions);
    }

    public static boolean isFusion360Type(String mimeType){
        return (!TextUtils.isEmpty(mimeType) && mimeType.equals("application/vnd.autodesk.fusion360"));
    }

    /**
     * A null extension gives false, and matching ignores case.
     */
    private static boolean containsExtension(String extension, Map<String, Boolean> setOfExtensions) {
        if (extension != null)
            return setOfExtensions.get(extension.toLowerCase()) != null;
        else
            return false;
    }

    /**
     * Uses the raw MIME field, so a dotless Fusion360 file gets the "Fusion360" extension.
     */
    public static String getEntityExtension(FileEntity entity) {
        return getFileExtension(entity.name, entity.mimeTypeRaw);
    }

    public static boolean isMediaExtension(String extension) {
        return containsExtension(extension, mediaExtensions);
    }

    /**
     * get mime type by fileEntity, if can't get a valid one, return
     * application/octet-stream
     */
    public static String getMimeType(FileEntity entity) {
        // Tries the platform MimeTypeMap first, then URLConnection, and finally falls back to
        // application/octet-stream.
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String extension = getEntityExtension(entity).toLowerCase();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(extension);
        // Builds a made-up name so the guess depends only on the extension. An empty extension
        // gives "file.".
        String webName = "file." + extension;

        if (TextUtils.isEmpty(mimeString)) {
            try {
                // An IndexOutOfBoundsException is caught and leaves mimeString empty, so the
                // octet-stream fallback applies.
                mimeString = URLConnection.guessContentTypeFromName(webName);
            } catch (IndexOutOfBoundsException e) {
                FileTypeHelper.class.getName();
                new StringBuilder("StringIndexOutOfBoundsException for URLConnection.guessContentTypeFromName, for: ")
                        .append(entity.name).append(" using ").append(webName).append(" as name.");
            }
        }

        if (TextUtils.isEmpty(mimeString)) {
            mimeString = "application/octet-stream";
        }
        return mimeString;
    }

    /**
     * Strip file extension from a file name String. If that name does not
     * contain a dot, return it a such.
     * @param name The name to be stripped.
     * @return The input String with the dot extension stripped off.
     */
    public static String stripExtension(String name) {
        // A null or empty name is returned as is. A leading dot is kept, so ".cshrc" stays
        // ".cshrc" and "a.tar.gz" becomes "a.tar".
        String stripped = name;
        if (!TextUtils.isEmpty(name)) {
            int dotIndx = name.lastIndexOf('.');
            if (dotIndx > 0) {
                stripped = name.substring(0, dotIndx);
            }
        }

        return stripped;
    }
}
