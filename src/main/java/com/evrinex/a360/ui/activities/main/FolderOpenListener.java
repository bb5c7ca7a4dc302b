package com.evrinex.a360.ui.activities.main;

import com.evrinex.sdk.model.entities.FolderEntity;

/**
 * Implemented by screens that open a selected folder and show the up arrow inside a subfolder.
 */
public interface FolderOpenListener {
    void onFolderSelected(FolderEntity entity);

    void setHomeButtonArrow(boolean isHomeButtonArrow);
}
