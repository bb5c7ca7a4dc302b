/*
 * Base for renderers of file activities: its bindView runs the shared header and then the abstract
 * bindContent, and it provides helpers for file click listeners and file-type icons. Subclasses
 * call applyFileIcon and setOpenFileListener while binding their own views.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.utils.FileTypeIcons;
import com.evrinex.a360.utils.FileTypeRegistry;
import com.evrinex.a360.utils.IconResource;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

public abstract class FileActivityRenderer<T extends ActivityEntity, T2 extends ActivityHolder> extends ActivityRenderer<T, T2> {

	/**
	 * Holds the icon chosen by the last applyFileIcon call; each call overwrites it.
	 */
	private int iconResource;

	protected FileActivityRenderer(final ActivityActionListener fragment) {
		super(fragment);
	}
	
	protected final void setOpenFileListener(final View view, final FileEntity entity) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click forwards the file to the listener, which decides how to open it.
				fragment.openFile(entity);
			}
		});
	}	

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor, final T entity,
			final T2 holder) {
		// The header is bound before bindContent, so subclass content is applied over the shared
		// views.
		super.bindView(view, context, cursor, entity, holder);
		bindContent(view, entity, holder);
	}	
	
	protected final int applyFileIcon(final Context context, final FileEntity file, final TextView filetypeTextView) {
		// The extension is taken from the name and MIME type, upper-cased, and looked up with
		// FileTypeIcons.DEFAULT as the fallback.
		final IconResource icon = FileTypeRegistry.getFileIcon(FileTypeHelper.getFileExtension(file.name, file.getMimeType()).toUpperCase(), FileTypeIcons.DEFAULT, null);			
		iconResource = icon.resId;
		filetypeTextView.setBackgroundResource(iconResource);
		// Previewable icons show an upper-case extension alias, sized to fit; otherwise the label
		// is hidden and cleared.
		if (icon.previewable) {
			final String text = FileTypeRegistry.getExtensionAlias(FileTypeHelper.getEntityExtension(file)).toUpperCase();
			filetypeTextView.setVisibility(View.VISIBLE);
			filetypeTextView.setText(text);
			FileTypeRegistry.setExtensionTextSize(
					context.getResources(), true, text, filetypeTextView);
		} else {
			filetypeTextView.setVisibility(View.INVISIBLE);
			filetypeTextView.setText("");
		}
		return iconResource;
	}

	protected abstract void bindContent(final View view, final T entity, final T2 holder);
}
