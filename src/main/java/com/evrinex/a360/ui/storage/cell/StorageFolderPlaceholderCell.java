package com.evrinex.a360.ui.storage.cell;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.storage.holders.FolderViewHolder;
import com.evrinex.sdk.model.entities.FolderEntity;

/**
 * Folder row drawn as a placeholder: it binds like a normal list folder, then hides one element.
 */
public final class StorageFolderPlaceholderCell extends StorageFolderListCell {

    public StorageFolderPlaceholderCell(OnFolderClickListener onFolderClickListener) {
        super(onFolderClickListener);
    }

    @Override
    public final void bindItem(View view, Context context, Cursor cursor, FolderEntity folderDto, FolderViewHolder viewHolder) {
        super.bindItem(view, context, cursor, folderDto, viewHolder);
        // Layouts that contain a placeholder view hide it. Layouts without one hide the info
        // button instead.
        final View placeholderView = view.findViewById(R.id.component_storage_folder_cell_placeholder);
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.component_storage_folder_cell_info).setVisibility(View.GONE);
        }
    }
}
