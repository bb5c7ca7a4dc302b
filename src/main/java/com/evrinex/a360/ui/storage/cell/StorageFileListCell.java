package com.evrinex.a360.ui.storage.cell;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.storage.holders.FileViewHolder;
import com.evrinex.a360.utils.FileTypeIcons;
import com.evrinex.sdk.model.entities.FileEntity;

/**
 * List-style file cell: thumbnails are never shown, so every file gets the generic type icon in
 * the list layout.
 */
public class StorageFileListCell extends AbstractFileCell {


    public StorageFileListCell(OnFileClickListener onFileClickListener) {
        super(onFileClickListener);
    }

    public StorageFileListCell(OnFileClickListener onFileClickListener, boolean showThumbnail, boolean showDate) {
        super(onFileClickListener, showThumbnail, showDate);
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor, FileEntity fileDto, FileViewHolder viewHolder) {
        // A recycled row whose thumbnail tag is missing, empty or belongs to another file is reset
        // to CENTER_CROP. This runs before the super call, so anything super sets later takes
        // precedence.
        if ((viewHolder.thumbnail != null) && (viewHolder.thumbnail.getTag() == null || TextUtils.isEmpty(fileDto.getThumbnail()) || !viewHolder.thumbnail.getTag().equals(fileDto.getThumbnail()))) {
            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.bindItem(view, context, cursor, fileDto, viewHolder);
    }

    @Override
    protected final boolean showThumbnails() {
        return false;
    }

    @Override
    protected final int getIconCategory() {
        return FileTypeIcons.GENERIC;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.component_storage_file_list_cell;
    }
}
