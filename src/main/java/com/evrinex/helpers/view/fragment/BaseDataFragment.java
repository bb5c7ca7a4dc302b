/*
 * Base fragment that shows one content URI's rows through a CursorLoader and refreshes them by
 * sending a fetch intent to a service. The loader starts in onActivityCreated, and each onResume
 * sends an initial fetch. The service callbacks clear isServiceRunning and notify observers of the
 * URI. onLoadFinished passes the cursor and an entity built from its first row to onEntityLoaded.
 * isServiceRunning and lastRefreshTime survive recreation through the saved instance state.
 */
package com.evrinex.helpers.view.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.evrinex.helpers.ViewIds;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.intentaccessor.FetchState;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;

public abstract class BaseDataFragment<T extends BaseEntity> extends BaseDataLoadingFragment implements LoaderManager.LoaderCallbacks<Cursor>, ServiceCallback {

	public boolean isServiceRunning;

	public long lastRefreshTime = 0L;

	/**
	 * Both service callbacks call this after a fetch ends. It is skipped when the fragment has no
	 * activity or the subclass returns no URI.
	 */
	private void notifyUriChanged() {
		if (getActivity() != null) {
			if (getContentUri() != null) {
				ContentResolver cr = getActivity().getContentResolver();
				cr.notifyChange(getContentUri(), null);
			}
		}
	}

	@Override
	public int getLayoutResId() {
		return 0;
	}

	protected abstract Intent createFetchIntent(boolean isInitialFetch);

	/**
	 * Hook for subclasses that need the fetch state. Here the state is ignored and the plain fetch
	 * intent is returned.
	 */
	protected Intent createFetchIntentWithState(boolean isInitialFetch, FetchState state) {
		return createFetchIntent(isInitialFetch);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id from getLoaderId gets a loader. The projection, selection, arguments and
        // sort order come from getters that default to null.
        if (id == getLoaderId()) {
			return new CursorLoader(getActivity(), getContentUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
        }
        return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Process callback for this loader only
		if (loader.getId() == getLoaderId()) {
            // Ensure visible
            getView().setVisibility(View.VISIBLE);

			// moveToFirst puts the cursor on its first row, so createFromCursor builds the entity
			// from that row. The entity stays null when getEntityClass returns null.
			if (data != null && data.moveToFirst()) {
                T entity = null;
                if (getEntityClass() != null) {
                    entity = (T) BaseEntity.createFromCursor(getEntityClass(), data);
                }
                onEntityLoaded(data, entity);
                showContent();
            } else {
				// While a fetch is still running, an empty result keeps the loading view instead
				// of switching to the empty state. onEntityLoaded is still told with nulls.
				if (!isServiceRunning) {
					showEmptyState();
				}
				onEntityLoaded(null, null);
			}
		}
	}

	protected abstract void onEntityLoaded(Cursor newData, T entity);

	protected void initialize() {
	}

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * A null intent from the subclass means nothing is fetched, and the fragment is marked idle.
	 * An initial fetch leaves lastRefreshTime as it is; any other refresh stamps the current time.
	 */
	public final void refresh(boolean isInitialFetch) {
        final Intent fetch = createFetchIntentWithState(isInitialFetch, FetchState.CREATED);
        if(fetch != null) {
            isServiceRunning = true;
            if (!isInitialFetch) {
				lastRefreshTime = System.currentTimeMillis();
			}
			// For example, the first initial fetch after creation sends 0, or the restored time,
			// while a user refresh sends the current millis.
			fetch.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME", lastRefreshTime);
			// Send to service
			IntentAccessor.send(getActivity(), fetch, this);
			onRefreshStarted();
		} else {
			isServiceRunning = false;
		}
	}

	public void onRefreshStarted() { }

	public void onRefreshFinished() { }

	protected abstract Class getEntityClass();

	protected abstract Uri getContentUri();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here, after onCreateView, because onLoadFinished makes the fragment's view
		// visible.
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		if (savedInstanceState == null) {
			String msg = "Refresh on create - " + this.getClass().getName();
		} else {
			String msg = "ReCreated - not refreshed - " + this.getClass().getName();
		}

		// Restores the values written by onSaveInstanceState. Missing keys leave the defaults
		// false and 0.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("BaseDataFragment.IS_SERVICE_RUNNING")) {
				isServiceRunning = savedInstanceState.getBoolean("BaseDataFragment.IS_SERVICE_RUNNING");
			}
			if (savedInstanceState.containsKey("BaseDataFragment.LAST_REFRESH_TIME")) {
				lastRefreshTime = savedInstanceState.getLong("BaseDataFragment.LAST_REFRESH_TIME");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume sends an initial fetch, so returning to the fragment re-requests data
		// without changing lastRefreshTime.
		refresh(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("BaseDataFragment.IS_SERVICE_RUNNING", isServiceRunning);
		outState.putLong("BaseDataFragment.LAST_REFRESH_TIME", lastRefreshTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onServiceFailure(int errorCode, final String errorMessage) {
		// Resetting to 0 makes the next initial fetch send a start time of 0. A successful fetch
		// keeps its time instead.
		lastRefreshTime = 0;
		isServiceRunning = false;
		notifyUriChanged();
		onRefreshFinished();
	}

	@Override
	public void onServiceSuccess(Bundle data) {
		isServiceRunning = false;
		notifyUriChanged();
        onRefreshFinished();
	}

    protected String getSelection() {
        return null;
    }

    public int getLoaderId() {
		return ViewIds.loader_main;
	}

    protected String getSortOrder() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected String[] getProjection() {
        return null;
    }

}
