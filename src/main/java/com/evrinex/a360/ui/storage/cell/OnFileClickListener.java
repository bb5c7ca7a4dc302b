/*
 * Callback for a tap on a file cell; it receives the bound file entity.
 */
package com.evrinex.a360.ui.storage.cell;

import com.evrinex.sdk.model.entities.FileEntity;

public interface OnFileClickListener {
    void onFileClick(FileEntity file);
}
