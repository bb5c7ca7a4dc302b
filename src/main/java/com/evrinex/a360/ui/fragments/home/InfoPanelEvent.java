/*
 * Bus event for opening or closing the info panel; open events carry the file or folder entity.
 */
package com.evrinex.a360.ui.fragments.home;

import com.evrinex.sdk.model.entities.StorageEntity;

public final class InfoPanelEvent extends BusEvent<InfoPanelType> {

    public StorageEntity entity;

    /**
     * Used for closing, so entity stays null.
     */
    public InfoPanelEvent(InfoPanelType viewType) {
        super(viewType);
    }

    public InfoPanelEvent(InfoPanelType viewType, StorageEntity entity) {
        super(viewType);
        this.entity = entity;
    }

}
