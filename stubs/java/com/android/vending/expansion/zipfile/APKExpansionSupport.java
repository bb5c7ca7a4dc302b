/*
 * Only the library's other overload, the one taking a Context and version numbers, is absent; this
 * method matches it, the main file opening the ZipResourceFile and each later path being added
 * over it.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;

/**
 * Stand-in for the APK-expansion zip library's entry point (its "zip_file" sources are published
 * on no Maven registry): opens the given expansion zips as one ZipResourceFile.
 */
public class APKExpansionSupport {

    /**
     * @param expansionFiles zip paths, the main file first and a patch after it
     * @return the entries of all given zips, or null when none is given
     */
    public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
        ZipResourceFile file = null;
        for (String path : expansionFiles) {
            if (file == null) {
                file = new ZipResourceFile(path);
            } else {
                file.addZip(path);
            }
        }
        return file;
    }
}
