/*
 * Extracts every entry of a zip into a target folder, creating folders as needed and overwriting
 * files that already exist. Each entry's canonical path must stay inside the target's canonical
 * path, otherwise the whole unzip stops with an IOException and files already written are kept.
 */
package com.evrinex.a360.utils.expansion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the expansion pack (a zip) into a folder.
 */
public final class ExpansionUnzipper {

    private ExpansionUnzipper() {
    }

    public static void unzip(final String zipFileName, final File targetFolder) throws IOException {
        final ZipFile zip = new ZipFile(zipFileName);
        try {
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            final byte[] buffer = new byte[8192];
            final String basePath = targetFolder.getCanonicalPath();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final File target = new File(targetFolder, entry.getName());
                final String targetPath = target.getCanonicalPath();
                // Canonical paths resolve .. segments and links. Example: with base /data/x, an
                // entry ../y resolves to /data/y and is rejected. The separator suffix also
                // rejects a sibling such as /data/xy.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry may come before its folder
                // entry, or have none.
                target.getParentFile().mkdirs();
                final InputStream in = zip.getInputStream(entry);
                final OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // Copies in 8 KB chunks through one buffer reused for every entry.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            // The zip is closed in finally, even when an entry fails.
            zip.close();
        }
    }
}
