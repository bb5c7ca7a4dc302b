/*
 * Grid variant of the folder cell; it only supplies the grid layout and leaves all binding to
 * AbstractFolderCell.
 */
package com.evrinex.a360.ui.storage.cell;

import com.evrinex.a360.R;

public final class FolderGridCell extends AbstractFolderCell {

	public FolderGridCell(OnFolderClickListener listener) {
		super(listener);
	}


	public FolderGridCell(OnFolderClickListener listener, boolean showDate) {
		super(listener, showDate);
	}

	@Override
	public int getLayoutId() {
		return R.layout.component_storage_folder_grid_cell;
	}
}
