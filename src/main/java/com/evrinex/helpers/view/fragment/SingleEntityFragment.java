/*
 * Cursor-adapter variant of the data fragment. It creates its adapter in onCreate, swaps each
 * loaded cursor into it and swaps in null when the loader resets.
 */
package com.evrinex.helpers.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;

public abstract class SingleEntityFragment<T extends BaseEntity> extends BaseDataFragment<T> {

	public BindingCursorAdapter adapter;

	@Override
	public final void onEntityLoaded(Cursor newData, T entity) {
		// Skipped while no adapter exists, for example when createAdapter returned null.
		if (adapter != null)
			adapter.swapCursor(newData);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> cursorLoader) {
		if (adapter != null)
			adapter.swapCursor(null);
	}

	protected abstract BindingCursorAdapter createAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAdapter();
	}

	public final void initAdapter() {
		adapter = createAdapter();
	}

	@Override
	public final Class getEntityClass() {
		// Returning null means BaseDataFragment never builds an entity, so onEntityLoaded always
		// receives a null entity.
		return null;
	}

}
