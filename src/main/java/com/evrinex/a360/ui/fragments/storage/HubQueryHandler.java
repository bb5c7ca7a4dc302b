/*
 * Receives the result of an asynchronous hub query and, while the fragment's activity is alive,
 * wraps the cursor in a hubs adapter for the hub spinner. The spinner is attached, selected and
 * enabled only when a row's _ID matches the fragment's current hub, and defaultEnabled is set
 * first so the selection listener ignores the selection this triggers.
 */
package com.evrinex.a360.ui.fragments.storage;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrinex.a360.ui.activities.newContent.HubsCursorAdapter;

final class HubQueryHandler extends AsyncQueryHandler {
	final NewContentStorageFragment fragment;

	HubQueryHandler(NewContentStorageFragment newContentStorageFragment, ContentResolver contentResolver) {
		super(contentResolver);
		fragment = newContentStorageFragment;
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Results arriving after the activity is gone or finishing are dropped, since the adapter
		// needs a live activity.
		if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			if(cursor!=null && cursor.moveToFirst() && cursor.getCount() > 0 ) {
				fragment.hubsAdapter = new HubsCursorAdapter(fragment.getActivity(), cursor);
				fragment.hubsAdapter.selectedHubId = fragment.hubEntity.id;
				// Rows are walked by index with a manual moveToNext, so i is the spinner position
				// passed to setSelection.
				for(int i=0;i<cursor.getCount();i++) {
					String hubId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
					if (hubId.equals(fragment.hubEntity.id)) {
						fragment.defaultEnabled = true;
						fragment.hubSpinner.setAdapter(fragment.hubsAdapter);
						fragment.hubSpinner.setOnItemSelectedListener(fragment.hubSelectedListener);
						fragment.hubSpinner.setSelection(i);
						fragment.hubSpinner.setEnabled(true);
					}
					cursor.moveToNext();
				}
			}
		}
	}
}
