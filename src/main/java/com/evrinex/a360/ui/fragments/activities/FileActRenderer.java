/*
 * Renders single-file activities. The header and the subject line come from the parent renderers,
 * and the first attached file drives the rest: a type icon with an extension label, a thumbnail
 * loaded asynchronously, an overlay for videos, click handlers that open the file, an optional
 * description and an upload-failed marker. The loader receives weak references to the views it
 * updates.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.FileActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.ImageLoader;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.UploadStatus;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.FileAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FileActRenderer extends FileActivityRenderer {

	public FileActRenderer(final ActivityActionListener fragment) {
		super(fragment);		
	}

	private void bindFile(final View view, final Context context, final Cursor cursor, final FileAct entity, final FileActivityHolder holder) {
		// super.bindView is FileActivityRenderer's, so the shared header and bindContent run
		// before the file views are set.
		super.bindView(view, context, cursor, entity, holder);

		// With no attached files, only the header and subject are bound and the file views are not
		// touched.
		if (!(entity.files != null && !entity.files.isEmpty()))
			return;

		final FileEntity file = entity.files.get(0);
		// The play overlay and loading bar start hidden; the thumbnail loader receives references
		// to both and updates them.
		holder.videoPlayImage.setVisibility(View.GONE);
		holder.loadingBar.setVisibility(View.INVISIBLE);

		// The icon id is also handed to the loader.
		final int iconResource = applyFileIcon(context, file, holder.filetypeNameText);
		final ArrayList<WeakReference<View>> extensionTextviews = new ArrayList<WeakReference<View>>();
		extensionTextviews.add(new WeakReference<View>(holder.filetypeNameText));
		// Weak references let the loader update these views without keeping a recycled row alive.
		extensionTextviews.add(new WeakReference<View>(holder.thumbnailBackground));

		ImageView videoPlayImage;

		// The play overlay is passed only for video MIME types; otherwise the loader gets a
		// reference to null.
		if(file.getMimeType().contains("video")) {
			videoPlayImage = holder.videoPlayImage;
		}else {
			videoPlayImage = null;
		}

		if (file.getThumbnail()!=null) {
			ImageLoader.loadThumbnail(file.getThumbnail(), new WeakReference<ImageView>(holder.thumbnailImage), extensionTextviews, iconResource, new WeakReference<View>(holder.loadingBar), new WeakReference<View>(videoPlayImage), true);
		} else {
			// Without a thumbnail the image is cleared so a reused row doesn't show the previous
			// file's picture.
			holder.thumbnailImage.setImageDrawable(null);
		}

		// The background, the image and the play overlay all open the same file.
		setOpenFileListener(holder.thumbnailBackground, file);
		setOpenFileListener(holder.thumbnailImage, file);
		setOpenFileListener(holder.videoPlayImage, file);
		
		if (!TextUtils.isEmpty(entity.description)) {
			holder.descriptionText.setVisibility(View.VISIBLE);
			holder.descriptionText.setText(entity.description);
		} else {
			holder.descriptionText.setVisibility(View.GONE);
		}
		
		if(holder.uploadFailedView != null) {
			// The failure marker uses INVISIBLE rather than GONE, so it keeps its space and the
			// layout doesn't shift between states.
			if (entity.uploadStatus == UploadStatus.FAILED.getStatusCode()) {
				holder.uploadFailedView.setVisibility(View.VISIBLE);
			} else {
				holder.uploadFailedView.setVisibility(View.INVISIBLE);
			}
		}		
	}

	@Override
	public Class getEntityClass() {
		return FileAct.class;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity, final ViewHolderInjector holder) {
		bindFile(view, context, cursor, (FileAct)entity, (FileActivityHolder)holder);		
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor, final ActivityEntity entity, final ActivityHolder holder) {
		bindFile(view, context, cursor, (FileAct)entity, (FileActivityHolder)holder);		
	}

	@Override
	protected void bindContent(final View view, final ActivityEntity actEntity, final ActivityHolder holder) {
		// The subject line prefers the activity subject, then the first file's name; when both are
		// empty the text is left as it was.
		final FileAct entity = (FileAct)actEntity;
		final FileActivityHolder fileHolder = (FileActivityHolder)holder;

		if (view.getResources() != null) {
			if (!TextUtils.isEmpty(entity.subject)) {
				fileHolder.messageText.setText(entity.subject);
			} else if (entity.files != null) {
				if (entity.files.size() > 0 && !TextUtils.isEmpty(entity.files.get(0).name)) {
					fileHolder.messageText.setText(entity.files.get(0).name);
				}
			}			
		}
	}

	@Override
	public Class getHolderClass() {
		return FileActivityHolder.class;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activities_post_body_2_file;
	}

	@Override
	public void recycle(final ActivityHolder holder) {
		final FileActivityHolder fileHolder = (FileActivityHolder) holder;
		super.recycle(fileHolder);
		// Clears ellipsis on both truncatable fields so reused rows lay out fresh text.
		TextViewUtils.clearEllipsis(fileHolder.messageText);
		TextViewUtils.clearEllipsis(fileHolder.descriptionText);
	}
}
