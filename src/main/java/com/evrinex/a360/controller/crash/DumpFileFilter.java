/*
 * Accepts only file names ending in .dmp, to list dump files in a directory.
 */
package com.evrinex.a360.controller.crash;

import java.io.File;
import java.io.FilenameFilter;

final class DumpFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
    	return name.endsWith(".dmp");
    }
}
