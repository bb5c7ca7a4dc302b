package com.evrinex.a360.ui.storage.cell;

import android.content.Context;

import com.evrinex.a360.R;

/**
 * Folder cell that always uses the list layout, whatever the context.
 */
public class StorageFolderListCell extends AbstractFolderCell {

    public StorageFolderListCell(OnFolderClickListener onFolderClickListener) {
        super(onFolderClickListener);
    }

    public StorageFolderListCell(OnFolderClickListener onFolderClickListener, boolean showDate) {
        super(onFolderClickListener, showDate);
    }

    /**
     * Returns true for every context, so no grid layout is ever chosen.
     */
    @Override
    protected final boolean useListLayout(Context context) {
        return true;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.component_storage_folder_list_cell;
    }
}
