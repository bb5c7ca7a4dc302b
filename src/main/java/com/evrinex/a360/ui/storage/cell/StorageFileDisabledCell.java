package com.evrinex.a360.ui.storage.cell;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.storage.holders.FileViewHolder;
import com.evrinex.sdk.model.entities.FileEntity;

/**
 * File row shown greyed out: it is drawn like a normal list cell, then dimmed and made inert.
 */
public final class StorageFileDisabledCell extends StorageFileListCell {

    public StorageFileDisabledCell(OnFileClickListener onFileClickListener) {
        super(onFileClickListener);
    }

    @Override
    public final void bindItem(View view, Context context, Cursor cursor, FileEntity fileDto, FileViewHolder viewHolder) {
        // Super binds first, so the hiding, dimming and unclickable state below are the last
        // settings on the row.
        super.bindItem(view, context, cursor, fileDto, viewHolder);
        view.findViewById(R.id.component_storage_file_cell_info).setVisibility(View.GONE);
        // Alpha 0.5 dims the whole cell to half opacity.
        view.findViewById(R.id.component_storage_file_cell).setAlpha(0.5F);
        view.findViewById(R.id.component_storage_file_cell).setClickable(false);
    }
}
