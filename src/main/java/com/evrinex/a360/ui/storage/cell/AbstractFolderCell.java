/*
 * Binds one folder row or tile into a FolderViewHolder: name, icon, date or external user name,
 * syncing state, and the tap and info listeners. bindItem carries one flag, showRightPanel,
 * through its branches and applies it to the date view only at the end, so later checks for sync
 * state and showDate override earlier ones. For the main external site, the user name is loaded
 * asynchronously from the content resolver. Subclasses only supply the layout, while list or grid
 * sizing follows the application's view mode.
 */
package com.evrinex.a360.ui.storage.cell;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.storage.holders.FolderViewHolder;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.controller.ExternalStorage.ExternalStorageHelper;
import com.evrinex.sdk.model.entities.ExternalStorageEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.util.Map;

public abstract class AbstractFolderCell extends FileTypeRegistry implements ItemBinder<FolderEntity, FolderViewHolder> {

	/**
	 * Receives folder taps; when null, taps do nothing.
	 */
	OnFolderClickListener listener;

	/**
	 * False forces the date hidden at the end of bindItem.
	 */
	protected boolean showDate;

	/**
	 * Simple name of the runtime subclass, fixed at construction.
	 */
	protected final String className = this.getClass().getSimpleName();
	
	public AbstractFolderCell(OnFolderClickListener listener) {
		this.listener = listener;
		this.showDate = true;
	}

	/**
	 * Applies the defaults through the one-argument constructor first.
	 */
	public AbstractFolderCell(OnFolderClickListener listener, boolean showDate) {
		this(listener);
		this.showDate = showDate;
	}

	@Override
	public final Class getEntityClass() {
		return FolderEntity.class;
	}

	@Override
	public final Class getHolderClass() {
		return FolderViewHolder.class;
	}

	@Override
	public void bindItem(View view, final Context context, Cursor cursor, final FolderEntity entity, final FolderViewHolder holder) {

		// Decides the date view's visibility; later branches reassign it and it is applied once at
		// the end.
		boolean showRightPanel = true;
		boolean removeClickListenerAndIndicator = false;

		// A type of -1 marks the wiki folder
		if (-1 == entity.type) {
			holder.name.setText(context.getString(R.string.activity_type_wiki));
		} else {
			holder.name.setText(entity.name);
		}

		if (entity.isBuzzsawMainSite()) {

			// The user name arrives in a callback after bind returns; it is hidden when no storage
			// entity or name is found.
			ExternalStorageHelper.getExternalStorageDetailsAsync(context.getContentResolver(), entity.externalSite, new ExternalStorageHelper.OnStorageDetailsFound() {
				@Override
				public void userStorageDetailsFound(ExternalStorageEntity storageEntity) {
					if (storageEntity == null || TextUtils.isEmpty(storageEntity.userName)) {
						AppUtils.hide(holder.userName);
					} else {
						holder.userName.setText(storageEntity.userName);
						AppUtils.show(holder.userName);
					}
				}
			});

			showRightPanel = false;

		} else if (entity.getLastModified() > 0) {
			showRightPanel = true;

			AppUtils.hide(holder.userName);

			holder.modifiedTime.setText(DateFormatter.formatDate(context, entity.getLastModified(), true));

		} else {
			showRightPanel = true;

			AppUtils.hide(holder.userName);

			holder.modifiedTime.setText("");

		}

		// While syncing, only a delete shows the processing label and hides the date. When not
		// syncing, the flag is recomputed: hidden only for the main external site.
		if (entity.isSyncing) {
			if (entity.syncingType == StorageEntity.SyncType.delete.code) {
				showRightPanel = false;
				holder.processingAction.setText(R.string.delete_content_storage_processing);
				holder.processingAction.setVisibility(View.VISIBLE);
			}
		} else {
			if (entity.isBuzzsawMainSite()) {
				showRightPanel = false;
			} else {
				showRightPanel = true;
			}

			holder.processingAction.setVisibility(View.GONE);
		}

		// List layout forces a fixed square icon size from resources with no padding; grid keeps
		// the layout's own sizing and only makes sure the icon is visible.
		if (useListLayout(context)) {

			ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
			int presetDimension = context.getResources().getDimensionPixelSize(R.dimen.mydata_list_folder_size);

			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			params.height = presetDimension;
			params.width = presetDimension;

			holder.thumbnail.setPadding(0, 0, 0, 0);
			holder.thumbnail.setLayoutParams(params);

		} else {
			holder.thumbnail.setVisibility(View.VISIBLE);
		}

		// The -1 wiki type wins first. For the first source checked, a folder whose parent is the
		// root storage id gets the site icon and type 2 gets the shared icon. A root-level folder
		// of the second source gets the drive icon, and everything else gets the plain folder
		// icon.
		int iconId;

		if (-1 == entity.type) {
			iconId = R.drawable.filebrowser_folder_thumb_wiki;
		} else if (StorageEntity.EntitySource.Buzzsaw.equals(entity.entitySource)) {

			// Check if it is the root for Buzzsaw
			if ("A360_Android_root_storage_ID".equals(entity.parent)) {
				iconId = R.drawable.data_main_thumbnail_bazzsaw_folder;
			} else if (entity.type == 2) {
				iconId = R.drawable.data_main_thumbnail_shared_folder;
			} else {
				if (StorageEntity.EntitySource.Nitrogen.equals(entity.entitySource) && "A360_Android_root_storage_ID".equals(entity.parent)) {
					iconId = R.drawable.filebrowser_folder_thumb_driver;
				} else {
					iconId = R.drawable.data_grid_thumbnail_folder;
				}
			}

		} else {

			if (StorageEntity.EntitySource.Nitrogen.equals(entity.entitySource) && "A360_Android_root_storage_ID".equals(entity.parent)) {
				iconId = R.drawable.filebrowser_folder_thumb_driver;
			} else {
				iconId = R.drawable.data_grid_thumbnail_folder;
			}
		}

		holder.thumbnail.setImageResource(iconId);

		// A syncing folder is dimmed and its listener cleared, so a reused row opens no other
		// folder.
		if (entity.isSyncing) {
			removeClickListenerAndIndicator = true;
		} else {
			removeClickListenerAndIndicator = false;
		}

		if (!removeClickListenerAndIndicator) {
			holder.inactive.setVisibility(View.GONE);

			holder.cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFolderClick(entity);
					}
				}
			});

		} else {
			holder.inactive.setVisibility(View.VISIBLE);
			holder.cell.setOnClickListener(null);
		}

		// Info is hidden for syncing folders, the sample designs folder (matched by id against a
		// string resource) and the wiki folder; otherwise a tap logs analytics with the folder
		// type and view mode, then opens folder info through HomeBus.
		if (entity.isSyncing || entity.id.equals(context.getString(R.string.sample_designs)) || -1 == entity.type) {
			holder.info.setVisibility(View.GONE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Map<String, String> attributes = new ArrayMap<String, String>();

					attributes.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_type_folder));

					boolean isGrid = ((A360Application) context.getApplicationContext()).getPreferences().getBoolean(R.string.pref_storage_view_style_is_grid, false);

					if (isGrid) {
						attributes.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_tiles));
					} else {
						attributes.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_list));
					}

					Analytics.logEvent(context, TrackingMode.MODE_TWO, context.getString(R.string.analytics_event_name_data_info), attributes);

					HomeBus.openFolderInfo(entity);
				}
			});
		}
		
		// Runs last, so showDate false overrides every branch above.
		if (!showDate) {
			showRightPanel = false;
		}

		holder.modifiedTime.setVisibility(showRightPanel ? View.VISIBLE : View.GONE);
	}

	/**
	 * Helper method to determine what layout to show for folder view holder,
	 * default if list vs grid
	 * 
	 * @param context
	 * @return true for list false for grid
	 */
	protected boolean useListLayout(Context context) {
		// List is the inverse of the application's grid view mode; subclasses can override this to
		// force one layout.
		return !((A360Application) context.getApplicationContext()).isGridViewMode();
	}
}
