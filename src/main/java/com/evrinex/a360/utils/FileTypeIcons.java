/*
 * Plain int selectors, 1 to 4, passed to FileType.getIcon to pick which of a file type's icons a
 * view draws.
 */
package com.evrinex.a360.utils;

/**
 * Which of a file type's icons a view shows: FileType.getIcon gives the list icon for GENERIC,
 * the type icon for INFO_PANEL and the grid icon for the others.
 */
public final class FileTypeIcons {

    public static final int GENERIC = 1;
    public static final int INFO_PANEL = 2;
    public static final int OTHERS = 3;
    public static final int DEFAULT = 4;

    private FileTypeIcons() {
    }
}
