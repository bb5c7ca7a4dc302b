/*
 * The library's entry also keeps offsets, sizes, CRC and compression method; this one keeps only
 * its zip's path.
 */
package com.android.vending.expansion.zipfile;

/**
 * Stand-in for an entry of the APK-expansion zip library (its "zip_file" sources are published
 * on no Maven registry): one file inside an expansion zip, read-only.
 */
public class ZipEntryRO {
    /** Path of the zip file that holds this entry. */
    public final String mZipFileName;

    ZipEntryRO(String zipFileName) {
        mZipFileName = zipFileName;
    }
}
