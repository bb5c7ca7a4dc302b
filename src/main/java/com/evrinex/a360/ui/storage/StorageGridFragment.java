/*
 * Shows storage entities from StorageEntity.CONTENT_URI in a GridView that switches between a
 * multi-column grid and a one-column list. createAdapter builds a MultiTypeCursorAdapter that
 * picks a cell binder per row from the "type" column, choosing grid or list cells by the
 * application's view mode, and updateGridLayout sets columns, padding and spacing to match.
 * View-mode events arrive on HomeBus while the fragment is started; each one rebuilds the adapter
 * through reloadAdapter, unless the grid is scrolling, in which case the rebuild waits until
 * scrolling stops. File taps go to a FileOpener and folder taps to the host activity when it
 * implements FolderOpenListener.
 */
package com.evrinex.a360.ui.storage;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evrinex.a360.R;
import com.evrinex.a360.actions.FileOpener;
import com.evrinex.a360.ui.activities.main.FolderOpenListener;
import com.evrinex.a360.ui.base.EmptyStateFragment;
import com.evrinex.a360.ui.storage.cell.FileGridCell;
import com.evrinex.a360.ui.storage.cell.FolderGridCell;
import com.evrinex.a360.ui.storage.cell.OnFileClickListener;
import com.evrinex.a360.ui.storage.cell.OnFolderClickListener;
import com.evrinex.a360.ui.storage.cell.StorageFileListCell;
import com.evrinex.a360.ui.storage.cell.StorageFolderListCell;
import com.evrinex.a360.ui.components.A360SwipeRefresh;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.fragments.home.ViewModeEvent;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.util.PageSourceBase;
import com.evrinex.helpers.view.adapter.BindingCursorAdapter;
import com.evrinex.helpers.view.adapter.MultiTypeCursorAdapter;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public abstract class StorageGridFragment <T extends BaseEntity> extends EmptyStateFragment<T> implements OnFileClickListener, OnFolderClickListener{
	protected FileOpener actionManager;
	FolderOpenListener mainActivity;
	protected Object eventListener;
	public GridView gridView2;
	private LinearLayout container;
	/**
	 * Set by the scroll listener from onViewCreated, true during fling or touch scroll and false
	 * once idle.
	 */
	boolean isScrolling = false;
	/**
	 * Set when a view-mode change arrives mid-scroll, so the scroll listener runs the reload once
	 * scrolling ends.
	 */
	boolean pendingRefresh = false;
	
	@Override
	public final int getLayoutResId() {
		return R.layout.fragment_storage_gridview;
	}
	
	@Override
	public final void onFileClick(FileEntity fileModel) {
		actionManager.openFile(fileModel, getActivity());
	}

	@Override
	public void onFolderClick(FolderEntity folderModel) {
		if(getActivity() instanceof FolderOpenListener)
			((FolderOpenListener)getActivity()).onFolderSelected(folderModel);
	}
	
	@Override
	protected boolean shouldShowRetry(){
		return true;
	}
	
	@Override
	protected final A360SwipeRefresh getSwipeRefresh() {
		// Uses getView(), so it only works after the fragment's view has been created.
		return (A360SwipeRefresh) getView().findViewById(R.id.fragment_storage_swipe_container);
	}
	
	@Override
	protected int getDefaultImageResId() {
		return R.drawable.no_data;
	}

	@Override
	protected final AbsListView createListView() {
		// gridView2 is null until onViewCreated assigns it.
		return gridView2;
	}

	@Override
	protected final LinearLayout createFooterContainer() {
		return container;
	}
	
	protected final void reloadAdapter() {
		// Skipped when the fragment is not attached, since the rebuild needs the activity and
		// resources.
		if(isAdded()){
			// Moves the cursor from the old adapter onto the one initAdapter leaves in adapter, so
			// the rows already loaded stay visible, then rebinds the grid.
			Cursor cursor = adapter.swapCursor(null);
			super.initAdapter();
			adapter.swapCursor(cursor);
			if(gridView2 != null) {
				gridView2.setAdapter(adapter);
			}
		}
	}

	@Override
	protected Uri getContentUri() {
		return StorageEntity.CONTENT_URI;
	}
	
	@Override
	protected String getSortOrder() {
		// Rows come out ordered by type, lowest first; for example a type -1 row before a type 0
		// row, and those before type 1 and type 2 rows.
		return "type ASC";
	}
	
	protected boolean isDefaultGridMode() {
		return true;
	}
	
	@Override
	protected BindingCursorAdapter createAdapter() {
        // Before onViewCreated there is no grid to lay out, so layout is skipped and done later in
        // onViewCreated.
        if (gridView2 != null) {
        	updateGridLayout();
        }
		MultiTypeCursorAdapter adapter = new MultiTypeCursorAdapter(getActivity(), new PageSourceBase() {
			@Override
			public Map<Integer, ItemBinder> loadPages() {
				Map<Integer, ItemBinder> pages = new HashMap<Integer, ItemBinder>();
				if(application.isGridViewMode()) {
					pages.put(1, new FileGridCell(StorageGridFragment.this, true, isDefaultGridMode()));
					pages.put(0, new FolderGridCell(StorageGridFragment.this, isDefaultGridMode()));
					pages.put(2, new FolderGridCell(StorageGridFragment.this));
					pages.put(-1, new FolderGridCell(StorageGridFragment.this));
				} else {
					pages.put(1, new StorageFileListCell(StorageGridFragment.this, true, isDefaultGridMode()));
					pages.put(0, new StorageFolderListCell(StorageGridFragment.this, isDefaultGridMode()));
					pages.put(2, new StorageFolderListCell(StorageGridFragment.this));
					pages.put(-1, new StorageFolderListCell(StorageGridFragment.this));
				}
				return pages;
			}
		}, "type");
		return adapter;
	}
	
	/**
	 * Requires gridView2 to be set. Grid mode uses the column count from resources with the same
	 * size for padding and both spacings; list mode uses one column, zero spacing and the list
	 * padding. The bottom padding is always action_button_bottom_padding.
	 */
	public final void updateGridLayout() {
		int padding, horizontalspace;
		
		if(application.isGridViewMode()) {
			gridView2.setNumColumns(application.getResources().getInteger(R.integer.mydata_storage_item_column_num));
			padding = horizontalspace = getResources().getDimensionPixelSize(R.dimen.mydata_grid_view_space);
		} else {
			gridView2.setNumColumns(1);
			horizontalspace = 0;
			padding = getResources().getDimensionPixelSize(R.dimen.mydata_list_view_space);
		}
		int bottom = getResources().getDimensionPixelSize(R.dimen.action_button_bottom_padding);
		gridView2.setPadding(padding, padding, padding, bottom);
		gridView2.setVerticalSpacing(horizontalspace);
		gridView2.setHorizontalSpacing(horizontalspace);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reloadAdapter();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new FileOpener is created on each attach; the host is kept as a FolderOpenListener
		// only if it implements that interface.
		actionManager = new FileOpener();
		
		if(activity instanceof FolderOpenListener)
			mainActivity = (FolderOpenListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Otto finds the @Subscribe method on this object when it is registered in onStart; only
		// the two view-mode changes rebuild the adapter, and other values are ignored.
		eventListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe public void onViewStyleChanged(ViewModeEvent event) {
				switch (event.value) {
				case ChangeToListView:
				case ChangeToGridView:
					// While scrolling, defer the reload until the list settles
					if(isScrolling) {
						pendingRefresh = true;
					} else {
						reloadAdapter();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void onResume() {
		// The opener's isOpening flag is cleared each time the fragment resumes.
		actionManager.isOpening = false;
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means view-mode events are only handled
		// while the fragment is started.
		HomeBus.getInstance().register(eventListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		HomeBus.getInstance().unregister(eventListener);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView2 = (GridView) view.findViewById(R.id.fragment_storage_gridview_grid);
		container = (LinearLayout) view.findViewById(R.id.grid_view_container);
		// Pauses image loading while the grid is flung but not during touch scrolling.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
		gridView2.setOnScrollListener(listener);
		
		updateGridLayout();
		
		// An event during a fling sets pendingRefresh; when the state later turns idle,
		// isScrolling goes false and the deferred reload runs once, clearing the flag first.
		setScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    if (scrollState == OnScrollListener.SCROLL_STATE_FLING ||
			    	scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			        isScrolling = true;
			    }
			    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			        isScrolling = false;
			    }
			    // Run a reload that was deferred while scrolling
			    if(!isScrolling && pendingRefresh) {
			    	pendingRefresh = false;
			    	reloadAdapter();
			    }
			}
		});
	}
}
