/*
 * Grid variant of the file cell: it always loads thumbnails, uses the "others" icon category and
 * the grid layout, and crops thumbnails to fill the tile before the shared binding runs.
 */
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

public final class FileGridCell extends AbstractFileCell {

	public FileGridCell(OnFileClickListener listener, boolean showThumbnail, boolean showDate) {
		super(listener, showThumbnail, showDate);
	}

	@Override
	public void bindItem(View view, final Context context, Cursor cursor, final FileEntity entity, final FileViewHolder holder) {
		// Same tag test as the base class, so the scale type is reset only when the thumbnail will
		// be reloaded, before super.bindItem starts that load.
		if (holder.thumbnail.getTag() == null || TextUtils.isEmpty(entity.getThumbnail()) || !(holder.thumbnail.getTag().equals(entity.getThumbnail()))) {
			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		super.bindItem(view, context, cursor, entity, holder);
	}

	@Override
	protected boolean showThumbnails() {
		return true;
	}

	@Override
	protected int getIconCategory() {
		return FileTypeIcons.OTHERS;
	}

	@Override
	public int getLayoutId() {
		return R.layout.component_storage_file_grid_cell;
	}
}
