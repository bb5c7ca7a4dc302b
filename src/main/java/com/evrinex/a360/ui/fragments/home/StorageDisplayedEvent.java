/*
 * Bus event announcing that a storage screen for storageId and source was shown.
 */
package com.evrinex.a360.ui.fragments.home;

import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

public final class StorageDisplayedEvent extends BusEvent<StorageDisplayedType> {
    public final String storageId;
    public final EntitySource source;

    public StorageDisplayedEvent(StorageDisplayedType type, String storageId, EntitySource source) {
        super(type);
        this.storageId = storageId;
        this.source = source;
    }
}
