/*
 * Bus event asking for a new folder named folderName under parentId; its value is always
 * CreateNewFolder.
 */
package com.evrinex.a360.ui.fragments.home;

import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

public final class CreateFolderEvent extends BusEvent<CreateFolderType> {

    public String parentId;
    public String folderName;
    /**
     * Storage source the new folder belongs to, passed through from the caller.
     */
    public EntitySource source;

    public CreateFolderEvent(CreateFolderType viewType, String parentId, String folderName, EntitySource source) {
        super(viewType);
        this.parentId = parentId;
        this.folderName = folderName;
        this.source = source;
    }

}
