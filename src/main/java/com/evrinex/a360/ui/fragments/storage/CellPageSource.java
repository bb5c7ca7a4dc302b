/*
 * Supplies the item binders, keyed by integer view type, that a paged storage list uses to draw
 * its cells; each binder is built around the owning fragment.
 */
package com.evrinex.a360.ui.fragments.storage;

import java.util.HashMap;
import java.util.Map;

import com.evrinex.a360.ui.storage.cell.StorageFileDisabledCell;
import com.evrinex.a360.ui.storage.cell.StorageFolderPlaceholderCell;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.util.PageSourceBase;

final class CellPageSource extends PageSourceBase {
	final NewContentStorageFragment fragment;

	CellPageSource(NewContentStorageFragment newContentStorageFragment) {
		fragment = newContentStorageFragment;
	}

	@Override
	public final Map<Integer, ItemBinder> loadPages() {
		final HashMap<Integer, ItemBinder> result = new HashMap<Integer, ItemBinder>();
		// Keys 0 and 2 get separate instances of the same folder placeholder cell, while key 1
		// maps to the disabled file cell.
		result.put(1, new StorageFileDisabledCell(fragment));
		result.put(0, new StorageFolderPlaceholderCell(fragment));
		result.put(2, new StorageFolderPlaceholderCell(fragment));

		return result;
	}
}
