package com.evrinex.helpers.view.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a Uri into a local path and display name, copying the content into the cache dir when no
 * existing file path is known.
 */
public final class UriFileResolver {

    /**
     * Used to get file path and name from specified content uri.
     *
     * @return FileInfo with the resolved path and name; fields are null if they cannot be resolved
     */
    static FileInfo getFilePath(Context context, Uri contentURI) {

        // A null context or uri yields a FileInfo whose path and name are null.
        if (context == null || contentURI == null) {
            return new FileInfo();
        }

        // DocumentsContract exists only from KitKat on, so older versions skip every document
        // branch.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, contentURI)) {
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents".equals(contentURI.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(contentURI);
                // Document ids have the form "primary:DCIM/a.jpg": the volume before ':', and the
                // path inside it after.
                final String[] split = docId.split(":");
                final String type = split[0];

                // Only the primary volume is mapped to a path. Other volumes fall through to the
                // generic content query below.
                if ("primary".equalsIgnoreCase(type)) {
                    final String path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    return new FileInfo(path, getFileName(path));
                }
            }

            // DownloadsProvider
            if ("com.android.providers.downloads.documents".equals(contentURI.getAuthority())) {

                final String id = DocumentsContract.getDocumentId(contentURI);

                try {
                    // Numeric ids are looked up in the public downloads table. A non-numeric id
                    // makes Long.valueOf throw, and the original uri is queried instead.
                    final Uri uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return queryFileInfo(context, uri, null, null);
                } catch (final NumberFormatException e) {
                    new StringBuilder("Number Format Exception ").append(e);
                }

                return queryFileInfo(context, contentURI, null, null);
            }

            // MediaProvider
            if ("com.android.providers.media.documents".equals(contentURI.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(contentURI);
                // The id is "type:rowid", and the row id is matched against _id in the media table
                // for that type.
                String[] split = docId.split(":");
                String type = split[0];

                Uri baseUri = null;
                if ("image".equals(type)) {
                    baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[] { split[1] };

                if (baseUri != null) {
                    return queryFileInfo(context, baseUri, selection, selectionArgs);
                }
            }


            // Google Drive URIs
            if ("com.google.android.apps.docs.storage".equals(contentURI.getAuthority())) {
                return queryFileInfo(context, contentURI, null, null);
            }
        }

        // Other content uris are queried directly. File uris are resolved locally, without a
        // resolver call.
        if ("content".equalsIgnoreCase(contentURI.getScheme())) {
            return queryFileInfo(context, contentURI, null, null);
        } else if ("file".equalsIgnoreCase(contentURI.getScheme())) {
            final String path = contentURI.getPath();
            return new FileInfo(resolveFileUri(path), getFileName(path));
        }

        // Fall back to treating the uri path as a file path
        if (contentURI.getPath() != null) {
            final String path = resolveFileUri(contentURI.getPath());
            return new FileInfo(path, getFileName(path));
        }

        return new FileInfo();
    }

    /**
     * Resolves file path from given uri thru queries to ContentProvider
     * @param context context to use for content resolver query
     * @param content content uri
     */
    private static FileInfo queryFileInfo(Context context, Uri content, String selection, String[] selectionArgs) {
        String path = null;
        String name = null;
        long size = -1;

        Cursor cursor = context.getContentResolver()
                               .query(content, null, selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                } catch (final IllegalArgumentException ignore) {
                    name = getFileName(content.getPath());
                }
                try {
                    // Long.parseLong(null) throws NumberFormatException, an
                    // IllegalArgumentException, so an empty size column also leaves -1.
                    size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
                } catch (final IllegalArgumentException ignore) {
                    // size unknown
                }

                try {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    // A missing or stale _data path is replaced by a cache copy named after the
                    // display name.
                    if (path == null || !((new File(path)).exists())) {
                        path = copyToCache(context, content, name);
                    }
                } catch (IllegalArgumentException e) {
                    try {
                        path = copyToCache(context, content, name);
                    } catch (final Exception ignore) {
                        // failed to copy file to local cache, but continue
                    }
                } catch (final Exception ignore) {
                    // failed to copy file to local cache, but continue
                }
            }
        } catch (final Exception ignore) {
            // query failed, return what was resolved so far
        } finally {
            // The cursor is closed on every path once the query has returned.
            if (cursor != null) {
                cursor.close();
            }
        }

        return new FileInfo(stripFileScheme(path), name, size);
    }

    /**
     * <p>
     * Tries to copy media from <b>remote</b> content uri to a file with the given name in local cache.
     * </p>
     * <p>
     * Caller is responsible of clearing cache from unnecessary entries.
     * </p>
     *
     * @param context context to resolve content uri
     * @param content content to retrieve
     * @param name name of the file to create in cache
     *
     * @return local path to the cache file, or empty String if the name does not resolve to a file inside the cache
     * or the streams could not be opened
     */
    private static String copyToCache(Context context, Uri content, String name) {
        InputStream inputStream;
        OutputStream outputStream;
        File cache;

        try {
            // create new local file in cache

            cache = new File(context.getCacheDir(), name);
            if (!isInsideDirectory(context.getCacheDir(), cache)) {
                return "";
            }
            inputStream = context.getContentResolver().openInputStream(content);
            // Creates intermediate directories when name contains subfolders.
            cache.getParentFile().mkdirs();
            // An existing cache file with the same name is truncated and overwritten.
            outputStream = new FileOutputStream(cache);
        } catch (final FileNotFoundException | SecurityException ignore) {
            // cannot copy, return empty string
            return "";
        }

        try {
            try {
                byte[] buffer = new byte[1024];
                int length = 0;
                // read returns -1 at end of stream, which ends the copy.
                while((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // Copy errors are only logged. The cache path is returned however much was written.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cache.getPath();
    }

    private static boolean isInsideDirectory(final File dir, final File file) {
        try {
            final String base = dir.getCanonicalPath();
            final String target = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as "cache2" from matching the base
            // "cache".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (final IOException ignore) {
            // When the canonical paths cannot be resolved, the file is treated as outside.
            return false;
        }
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none. For null, the
     * caught exception makes it return null.
     */
    private static String getFileName(final String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf('/') + 1);
        } catch (final Exception ignore) {}

        return filePath;
    }

    /**
     * Cleans up the uri to make sure file scheme exists for it. If it cannot create a working file path, returns original file path.
     *
     * @return the file path with file scheme if it exists, otherwise the original file path given as parameter
     */
    private static String resolveFileUri(final String inputURIstr) {
        if (inputURIstr == null) {
            return null;
        }

        String fileStr;
        if (inputURIstr.startsWith("file://")) {
            fileStr = inputURIstr;
        } else {
            String trimmed = inputURIstr;
            while (trimmed.startsWith("/")) {
                trimmed = trimmed.substring(1);
            }
            fileStr = "file://" + trimmed;
        }

        if (!(new File(fileStr)).exists()) {
            return inputURIstr;
        }
        return fileStr;
    }

    private static String stripFileScheme(final String path) {
        if (path != null) {
            String sanityPath = path.startsWith("file://") ? path.substring(7) : path;
            while (sanityPath.startsWith("//")) {
                sanityPath = sanityPath.substring(1);
            }
            return sanityPath;
        } else {
            return path;
        }
    }

}
