/*
 * List fragment that loads further pages when the user scrolls to the end of a ListView or
 * GridView. Its own scroll listener sets atEnd in onScroll. When scrolling stops at the end, it
 * calls loadNextPage, which detaches that listener, shows a loading footer and sends a NEXT_PAGE
 * fetch. The service callbacks remove the footer and reattach the paging listener. The exception
 * is a success reporting no more data, after which only the subclass listener stays.
 */
package com.evrinex.helpers.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrinex.helpers.LayoutIds;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.intentaccessor.FetchState;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.network.HttpRequests;

public abstract class PaginatedListFragment<T extends BaseEntity> extends SingleEntityFragment<T> {

	protected View footerView;

	private LinearLayout footerContainer;

	/**
	 * Written by the paging listener's onScroll and read when scrolling goes idle.
	 */
	boolean atEnd;

	/**
	 * Optional subclass listener. The paging listener forwards both callbacks to it, and it
	 * replaces the paging listener once paging is switched off.
	 */
	protected AbsListView.OnScrollListener scrollListener;

	ListView listView;

	private GridView gridView;

	AbsListView absListView;

	/**
	 * Does nothing unless isPaginated is true. Enabling installs a fresh paging listener;
	 * disabling installs the subclass listener or none, so scrolling can no longer start a page
	 * load.
	 */
	private void updateScrollListener(boolean bEnabled) {
		if (isPaginated()) {
			if (bEnabled) {
				absListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public final void onScrollStateChanged(AbsListView view, int scrollState) {
						// A page load starts only when scrolling comes to rest at the end while
						// the network is connected. Every other case hides the footer.
						if ((scrollState == SCROLL_STATE_IDLE) && atEnd) {
							// Stopped scrolling
							if (HttpRequests.isNetworkConnected(getActivity())) {
								loadNextPage();
							} else {
                                setFooterVisible(false);
                            }

						} else {
							// Scrolling or stopping scroll
							setFooterVisible(false);

						}
						// Allow children to be notified
						if (scrollListener != null) {
							scrollListener.onScrollStateChanged(view, scrollState);
						}
					}

					@Override
					public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// For example, 20 items with items 10 to 18 visible gives 10 + 9 = 19 >=
						// 19, so the end counts as reached one item early. An empty list is never
						// at the end.
						atEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

						// Allow children to be notified
						if (scrollListener != null) {
							scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						}
					}
				});
			} else {
				// Set to scroll listener to allow attached fragments to
				// override
				if (scrollListener != null) {
					absListView.setOnScrollListener(scrollListener);
				} else {
					absListView.setOnScrollListener(null);
				}
			}
		}
	}

	@Override
	protected final Intent createFetchIntentWithState(boolean isInitialFetch, FetchState state) {
		// The state is added as an extra: CREATED when refresh calls this, NEXT_PAGE from
		// loadNextPage. A null intent is returned unchanged.
		Intent intent = createFetchIntent(isInitialFetch);

		if (intent != null) {
			intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_STATE", state);
		}
		return intent;
	}

	public final void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public final void setFooterVisible(boolean visible) {
		// Acts only when paginated and a list or grid was created in onActivityCreated. A ListView
		// gets a real footer, while a GridView relies on the container from createFooterContainer.
		if (isPaginated() && (listView != null || gridView != null)) {
			// Toggle display of loading view
			if (visible) {
				if (footerView == null) {
					// Inflated lazily and reused for as long as it is shown.
					footerView = getActivity().getLayoutInflater().inflate(LayoutIds.list_item_footer, null, false);
				}
				if (listView != null) {
					listView.addFooterView(footerView, null, false);
				} else if (footerContainer != null) {
                    // Skips re-adding a footer already in the container, because adding a view
                    // that has a parent throws IllegalStateException.
                    if (footerView.getParent() != footerContainer) {
                        try {
                            footerContainer.addView(footerView);
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }
                    }
				}
			} else {
				if (footerView != null) {
					// A ListView footer is removed only when an adapter is set and a footer
					// exists. Otherwise the container path is tried.
					if (listView != null && listView.getAdapter() != null && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					} else if (footerContainer != null) {
						try {
							footerContainer.removeView(footerView);
						} catch (IllegalStateException ise) {
							ise.printStackTrace();
						} catch (IndexOutOfBoundsException ignored) {
                        }
					}
				}
				// Dropping the reference means the next show inflates a new footer.
				footerView = null;
			}
		}
	}

	protected abstract AbsListView createListView();

	protected LinearLayout createFooterContainer() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The subclass supplies the list here, after the view exists. A ListView shows its loading
		// footer at once, while a GridView gets the footer container instead.
		absListView = createListView();

		// Set listener to toggle the footerView showing the loading container
		if (absListView instanceof ListView) {
			listView = (ListView) absListView;
			setFooterVisible(true);
		} else if (absListView instanceof GridView) {
			gridView = (GridView) absListView;
			footerContainer = createFooterContainer();
		}
		updateScrollListener(true);
	}

	@Override
	public void onServiceFailure(int errorCode, String errorMessage) {
		super.onServiceFailure(errorCode, errorMessage);
		isServiceRunning = false;
		setFooterVisible(false);
		// Reset paginated fetch listener so a later scroll can try again
		updateScrollListener(true);
	}

	@Override
	public void onServiceSuccess(Bundle data) {
		// A missing flag counts as true, so paging stays on unless the service reports the last
		// page.
		boolean moreData = data.getBoolean("com.evrinex.sdk.controller.service.BaseContentService.RESULT_MORE_DATA", true);

		// Set pagination
		if (!moreData) {
			// Remove pagination listeners
			updateScrollListener(false);
		} else {
			// Reset paginated fetch listener
			updateScrollListener(true);
		}

		// Remove footer visibility
		setFooterVisible(false);

		isServiceRunning = false;
		// Runs last, so the URI notification and onRefreshFinished come after the footer and
		// listener are updated.
		super.onServiceSuccess(data);
	}

	protected boolean isPaginated() {
		return true;
	}

	/**
	 * Load the next page of content.
	 */
	protected final void loadNextPage() {
		// Detaching the paging listener first keeps further idle-at-end events from sending
		// duplicate page requests while this one runs. The service callbacks reattach it.
		if (isPaginated()) {
			// Reset paginated fetch listener
			updateScrollListener(false);

			// Show footer while loading
			if (gridView != null || listView != null) {
				setFooterVisible(true);
			}

			isServiceRunning = true;
			// Fetch intent
			Intent intent = createFetchIntentWithState(false, FetchState.NEXT_PAGE);
			// A null intent rolls back the running flag and the footer without sending anything.
			if (intent == null) {
				isServiceRunning = false;
				setFooterVisible(false);
				return;
			}
			// Next-page fetches send lastRefreshTime unchanged: the time of the last non-initial
			// refresh, or 0.
			intent.putExtra("com.evrinex.sdk.controller.service.BaseContentService.INTENT_FETCH_START_TIME", lastRefreshTime);

			// Send to service
			IntentAccessor.send(getActivity(), intent, this);
		}
	}

}
