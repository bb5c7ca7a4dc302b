/*
 * Bus event telling HomeFragment which screen to open, and for which folder.
 */
package com.evrinex.a360.ui.fragments.home;

import com.evrinex.sdk.model.entities.FolderEntity;

public final class FolderNavigationEvent extends BusEvent<FolderNavigationType> {
    public final FolderEntity folder;

    public FolderNavigationEvent(FolderNavigationType type, FolderEntity folder) {
        super(type);
        this.folder = folder;
    }
}
