/*
 * Holds a resolved file's path, name and size; the two-argument constructor marks the size unknown
 * as -1, while the no-argument one leaves path and name null.
 */
package com.evrinex.helpers.view.util;

final class FileInfo {

    final String path;
    final String name;
    private final long size;

    public FileInfo() {
        this(null, null, 0);
    }

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
        this.size = -1;
    }

    public FileInfo(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }
}
