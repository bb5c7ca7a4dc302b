/*
 * Immutable record of one expansion file: main-or-patch flag, version number, size and path, all
 * fixed by the constructor and read through public final fields.
 */
package com.evrinex.a360.utils.expansion;

/**
 * An expansion (OBB) file found on the device: main or patch, its version and size.
 */
public final class ExpansionFile {

    public final boolean isMain;
    public final int version;
    public final long size;
    public final String path;

    public ExpansionFile(boolean isMain, int version, long size, String path) {
        this.isMain = isMain;
        this.version = version;
        this.size = size;
        this.path = path;
    }
}
