/*
 * Turns a bitmap into a PNG file in the app's cache and names such files. generateFileName builds
 * the name from the app label and a millisecond timestamp. saveBitmap uses that name to place the
 * file in the external cache, or in the internal one when the external cache is missing, and
 * returns null on any failure.
 */
package com.evrinex.sdk.controller;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes markup and photo images to files the app can attach, upload or share.
 */
public final class MarkupExporter {

    private MarkupExporter() {
    }

    /**
     * A new file name with the given extension, made from the app's name and the current time,
     * e.g. "A360_20161231_235959_123.jpg".
     */
    public static String generateFileName(final Context context, final String extension) {
        // Every character outside A–Z, a–z and 0–9 is removed, so a label with spaces, punctuation
        // or accented letters keeps only its plain letters and digits.
        final String app = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                .replaceAll("[^A-Za-z0-9]", "");
        // Locale.US keeps the digits in ASCII whatever the device language. Two calls in the same
        // millisecond give the same name, so a second save would overwrite the first file.
        final String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return app + "_" + time + "." + extension;
    }

    /**
     * Saves the bitmap as a PNG in the app's cache folder (the external one when there is one).
     *
     * @return the file, or null when it could not be written
     */
    public static File saveBitmap(final Context context, final Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        // getExternalCacheDir returns null when shared storage is not available, hence the
        // fallback to the internal cache.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final File file = new File(dir, generateFileName(context, "png"));
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 is ignored. A false return from compress
                // yields null, and the finally block still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
            } finally {
                // Runs on both the success path and the early-null path; an IOException from close
                // is caught below and also yields null.
                out.close();
            }
            return file;
        } catch (final IOException e) {
            return null;
        }
    }
}
