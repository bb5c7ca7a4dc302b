/*
 * Lists the child navigator kinds; StorageManagerFragment stores each constant's int code in its
 * arguments and matches on it.
 */
package com.evrinex.a360.ui.fragments.storage;

public enum StorageFragmentType {
    NavigatorFragment(0),
    OfflineNavigatorFragment(2),
    RecentNavigatorFragment(3),
    UploadedFilesNavigatorFragment(4),
    ViewPagerStorageFragment(5);

    final int code;

    StorageFragmentType(final int code) {
        this.code = code;
    }
}
