/*
 * Binds one file row or tile from a cursor-backed list into a recycled FileViewHolder: name, date,
 * type icon or thumbnail, and upload state. Subclasses choose whether thumbnails load, the icon
 * category and the layout. bindItem first hides every status view, then turns on only those the
 * entity's sync and upload state call for, so no badge carries over from the previously bound
 * file. Cancel and retry act on the file's database row through asynchronous content-resolver
 * calls, and retry then hands the stored upload request to the upload service.
 */
package com.evrinex.a360.ui.storage.cell;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.home.HomeBus;
import com.evrinex.a360.ui.storage.holders.FileViewHolder;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.IconResource;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.controller.ImageLoader;
import com.evrinex.sdk.controller.service.content.UploadCallbackInfo;
import com.evrinex.sdk.controller.service.content.UploadFileService;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.StorageEntity;
import com.evrinex.sdk.model.entities.UploadStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public abstract class AbstractFileCell extends FileTypeRegistry implements ItemBinder<FileEntity,FileViewHolder>{

	/**
	 * Whether bindItem loads the remote thumbnail over the type icon; it also decides whether the
	 * placeholder starts visible.
	 */
	protected abstract boolean showThumbnails();
	/**
	 * Icon category passed to getFileIcon to pick which set of type icons is used.
	 */
	protected abstract int getIconCategory();
	
	/**
	 * Receives row taps; when null, taps do nothing.
	 */
	OnFileClickListener listener;
    private boolean showThumbnail;
    /**
     * When false, bindItem hides the date as its very last step, overriding every earlier choice.
     */
    private boolean showDate;

    /**
     * Defaults to showing both thumbnails and dates.
     */
    public AbstractFileCell(OnFileClickListener listener){
		this.listener = listener;
        this.showThumbnail = true;
        this.showDate = true;
	}

    /**
     * Calls the one-argument constructor first, then replaces its defaults.
     */
    public AbstractFileCell(OnFileClickListener listener,boolean showThumbnail, boolean showDate){
        this(listener);
        this.showThumbnail = showThumbnail;
        this.showDate = showDate;
    }

	/**
	 * Final, so every subclass binds FileEntity rows into FileViewHolder.
	 */
	@Override
	public final Class getEntityClass() {
		return FileEntity.class;
	}

	@Override
	public final Class getHolderClass() {
		return FileViewHolder.class;
	}
	
	@Override
	public void bindItem(View view, final Context context, Cursor cursor, final FileEntity entity, final FileViewHolder holder) {

		// Reset all status views to GONE first; later branches only turn on the ones that apply,
		// so a recycled holder keeps none of a previous file's badges.
		holder.inactive.setVisibility(View.GONE);
		holder.modifiedTime.setVisibility(View.GONE);
		holder.info.setVisibility(View.GONE);
		holder.cancel.setVisibility(View.GONE);
		holder.retry.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.processingAction.setVisibility(View.GONE);

		// With a thumbnail URL and thumbnails enabled, the placeholder icon and extension label
		// start INVISIBLE, keeping their space while the image loads; otherwise they stay visible.
		if (!TextUtils.isEmpty(entity.getThumbnail()) && showThumbnails()) {
			holder.thumbnailPlaceholder.setVisibility(View.INVISIBLE);
			holder.filetypeThumbnail.setVisibility(View.INVISIBLE);
		} else {
			holder.thumbnailPlaceholder.setVisibility(View.VISIBLE);
			holder.filetypeThumbnail.setVisibility(View.VISIBLE);
		} 

		// Icon and thumbnail work is skipped when the ImageView's tag already equals this entity's
		// thumbnail URL, so rebinding the same file does not reload it; an empty URL always redoes
		// the work.
		if (holder.thumbnail != null &&
			(holder.thumbnail.getTag() == null || TextUtils.isEmpty(entity.getThumbnail()) || !(holder.thumbnail.getTag().equals(entity.getThumbnail())))) {

			String entityExtension = FileTypeHelper.getEntityExtension(entity);

			// Fall back to the extension implied by the Fusion mime types
			if (TextUtils.isEmpty(entityExtension)) {
				if (entity != null) {
					// Any mime type other than the three listed leaves the extension empty.
					switch (entity.getMimeType()) {
						case "application/vnd.autodesk.fusion360":
							entityExtension = "f3d";
							break;
						case "application/vnd.autodesk.fusiondoc":
							entityExtension = "f2d";
							break;
						case "application/vnd.autodesk.fusiondrawingtemplate":
							entityExtension = "f2t";
							break;
						default:
							entityExtension = "";
							break;
					}
				} else {
					entityExtension = "";
				}
			}

			// A null icon leaves fileResource at 0 and the placeholder image unchanged.
			IconResource icon = getFileIcon(entityExtension, getIconCategory(), entity.entitySource);

			int fileResource = 0;

			if (icon != null) {
				fileResource = icon.resId;
			}

			// Only known types get an extension label; the two generic "others" drawables get
			// none. The text size depends on the grid or list preference, and only previewable
			// icons show the label.
			if (icon != null && icon.resId != R.drawable.data_grid_filetype_others && icon.resId != R.drawable.data_list_filetype_others) {
				String extension = getExtensionAlias(entityExtension).toUpperCase();
				boolean isGrid = ((A360Application) context.getApplicationContext()).getPreferences().getBoolean(R.string.pref_storage_view_style_is_grid, false);
				setExtensionTextSize(context.getResources(),isGrid,extension,holder.filetypeThumbnail);
				if(icon.previewable){
					holder.filetypeThumbnail.setText(extension);
					holder.filetypeThumbnail.setVisibility(View.VISIBLE);
				}else{
					holder.filetypeThumbnail.setVisibility(View.INVISIBLE);
					holder.filetypeThumbnail.setText("");
				}
			} else {
				holder.filetypeThumbnail.setText("");
			}

			if (icon != null) {
				holder.thumbnailPlaceholder.setImageResource(fileResource);
			}

			// Views are passed as weak references so a pending load does not keep recycled views
			// alive; the loader also gets the fallback icon id and the loading bar.
			if(showThumbnails()){

				ArrayList<WeakReference<View>> placeholders = new ArrayList<WeakReference<View>>();

				placeholders.add(new WeakReference<View>(holder.thumbnailPlaceholder));
				placeholders.add(new WeakReference<View>(holder.filetypeThumbnail));

				ImageLoader.loadThumbnail(entity.getThumbnail(), new WeakReference<ImageView>(holder.thumbnail), placeholders,fileResource, new WeakReference<View>(holder.loadingBar));
			}
		}

		if (!holder.name.getText().equals(entity.name)) {
			holder.name.setText(entity.name);
		}
		
		// Sample designs show a fixed label instead of a date, with a 20 dp right margin on the
		// date view.
		if (entity.isSampleDesignFile) {
			holder.modifiedTime.setText(R.string.sample_design);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.modifiedTime.getLayoutParams();
			params.setMargins(0, 0, AppUtils.dpToPx(context, 20.0F), 0);
			holder.modifiedTime.setLayoutParams(params);
		} else {
			holder.modifiedTime.setText(DateFormatter.formatDate(context, entity.getLastModified(), true));
		}
		
		// The date is shown only for settled, successful entities; an entity being deleted is
		// dimmed and labeled instead, and other unsettled states are handled further down.
		if (!entity.isSyncing && entity.isSuccessfulStatus()) {
			holder.modifiedTime.setVisibility(View.VISIBLE);
		} else if (entity.syncingType == StorageEntity.SyncType.delete.code){
			holder.inactive.setVisibility(View.VISIBLE);
			holder.processingAction.setText(R.string.delete_content_storage_processing);
			holder.processingAction.setVisibility(View.VISIBLE);
		}
		
		// The tap listener is set on every bind, then removed below for pending deletes.
		holder.cell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFileClick(entity);
				}
			}
		});
		
		// Any syncing or unsuccessful entity is dimmed; a pending delete also loses its tap
		// listener so it cannot be opened.
		if (entity.isSyncing || !entity.isSuccessfulStatus()) {
			holder.inactive.setVisibility(View.VISIBLE);

			if (entity.syncingType == StorageEntity.SyncType.delete.code){
				holder.cell.setOnClickListener(null);
			}

		} 
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
		params.setMargins(0, -10, 0, -10);
		holder.progressBar.setLayoutParams(params);

		// Successful files get an info button, except sample designs; every other file shows
		// upload controls chosen by its status.
		if (entity.isSuccessfulStatus()) {

			if (!entity.isSampleDesignFile) {
				holder.info.setVisibility(View.VISIBLE);
				holder.info.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Info taps log an analytics event tagged with the item type and the
						// current tiles or list mode, then ask HomeBus to open the file info.
						Map<String, String> attributes = new ArrayMap<String, String>();

						attributes.put(context.getString(R.string.analytics_key_type), context.getString(R.string.analytics_value_type_file));

						boolean isGrid = ((A360Application) context.getApplicationContext()).getPreferences().getBoolean(R.string.pref_storage_view_style_is_grid, false);

						if (isGrid) {
							attributes.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_tiles));
						} else {
							attributes.put(context.getString(R.string.analytics_key_view_mode), context.getString(R.string.analytics_value_view_mode_list));
						}

						Analytics.logEvent(context, TrackingMode.MODE_TWO, context.getString(R.string.analytics_event_name_data_info), attributes);

						HomeBus.openFileInfo(entity);
					}
				});
			}

		} else {

			// 0 means no status text, so an upload status matching none of the four checks below
			// leaves processingAction hidden.
			int messageId = 0;

			// Failed uploads offer cancel and retry; pending and already-existing ones offer only
			// cancel; syncing shows the progress bar with no buttons.
			if (entity.uploadStatus == UploadStatus.FAILED.getStatusCode()) {
				holder.cancel.setVisibility(View.VISIBLE);
				holder.retry.setVisibility(View.VISIBLE);
				messageId = R.string.uploads_status_failed;
			} else if (entity.uploadStatus == UploadStatus.PENDING.getStatusCode()) {
				holder.cancel.setVisibility(View.VISIBLE);
				messageId = R.string.uploads_status_pending;
			} else if (entity.uploadStatus == UploadStatus.SYNCING.getStatusCode()) {
				messageId = R.string.uploads_status_syncing;
				holder.progressBar.setVisibility(View.VISIBLE);
			} else if (entity.uploadStatus == UploadStatus.ALREADY_EXISTS.getStatusCode()) {
				messageId = R.string.upload_file_notification_file_already_exists;
				holder.cancel.setVisibility(View.VISIBLE);
			}

			if (messageId != 0) {
				holder.processingAction.setText(messageId);
                holder.processingAction.setVisibility(View.VISIBLE);
			}

			// Cancel asks for confirmation first; the No button only dismisses the dialog.
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new android.support.v7.app.AlertDialog.Builder(context).setMessage(R.string.uploads_cancel_upload_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel works by deleting the file's row by id; the empty anonymous
							// subclass is needed because AsyncQueryHandler is abstract.
							new AsyncQueryHandler(context.getContentResolver()) { }.startDelete(0, null, FileEntity.CONTENT_URI, "_id = ? ",
									new String[] { entity.id });
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			});
			
			// Retry first queries the row by id, then on completion marks it PENDING and resends
			// its stored pre-upload request.
			holder.retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AsyncQueryHandler(context.getContentResolver()) {
						@Override
						protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
							// An empty result sends nothing; the cursor is still closed below.
							if (cursor != null && cursor.moveToFirst()) {

								ContentValues mUpdateValues = new ContentValues();

								// The status is reset to PENDING with a separate asynchronous
								// update before the request is sent.
								mUpdateValues.put("upload_status", UploadStatus.PENDING.getStatusCode());

								new AsyncQueryHandler(context.getContentResolver()) {
								}.startUpdate(0, null, FileEntity.CONTENT_URI, mUpdateValues, "_id =? ", new String[] { entity.id });

                                // The entity is rebuilt from the queried row, so the stored
                                // preUploadFileRequest is read from the database rather than from
                                // the bound entity.
                                FileEntity fileEntity = BaseEntity.createFromCursor(FileEntity.class,cursor);

								FileEntity.PreUploadFileRequest request = fileEntity.preUploadFileRequest;
								
								// A missing or invalid request cannot be resent, so the user gets
								// a toast instead.
								if (request != null && request.isRequestValid()) {
									UploadCallbackInfo callbackInfo = ((A360Application)context.getApplicationContext()).getUploadCallbackInfo();
									IntentAccessor.send(context, UploadFileService.newUploadRequestIntent(context, request, callbackInfo), null);
								} else {
									Toast.makeText(context, R.string.upload_file_retry_failed, Toast.LENGTH_LONG).show();
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}.startQuery(0, null, FileEntity.CONTENT_URI, null, "_id =? ", new String[] { entity.id }, null);
				}
			});
		}
		
		// Runs last, so showDate false hides the date whatever the branches above chose.
		if (!showDate) {
			holder.modifiedTime.setVisibility(View.GONE);
		}
	}

}
