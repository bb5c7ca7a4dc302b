/*
 * Keeps only names and their zip; the library's class also opens entries as streams or file
 * descriptors.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the APK-expansion zip library's resource file (its "zip_file" sources are
 * published on no Maven registry): the files of one or more expansion zips, read with
 * java.util.zip. A zip added later (a patch) replaces entries of the same name.
 */
public class ZipResourceFile {
    /** Entries by their path inside the zip. */
    public final HashMap<String, ZipEntryRO> mHashMap = new HashMap<String, ZipEntryRO>();

    ZipResourceFile(String zipFileName) throws IOException {
        addZip(zipFileName);
    }

    void addZip(String zipFileName) throws IOException {
        ZipFile zip = new ZipFile(zipFileName);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    mHashMap.put(entry.getName(), new ZipEntryRO(zipFileName));
                }
            }
        } finally {
            zip.close();
        }
    }
}
