/*
 * Callback for a tap on a folder cell; it receives the bound folder entity.
 */
package com.evrinex.a360.ui.storage.cell;

import com.evrinex.sdk.model.entities.FolderEntity;

public interface OnFolderClickListener {
    void onFolderClick(FolderEntity folder);
}
