/*
 * Renders shared-link activities: after the shared header it shows an optional note, the title,
 * the link's host, a description with line breaks, and an optional thumbnail loaded by Universal
 * Image Loader. Tapping the link area logs an analytics event and opens the URL with an
 * ACTION_VIEW intent. bindItem and bindView both cast and route into bindLink.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.LinkActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.LinkAct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public final class LinkActRenderer extends ActivityRenderer {
	
	public LinkActRenderer(final ActivityActionListener fragment) {
		super(fragment);
	}
	
	private void bindLink(final View view, final Context context, final Cursor cursor, final LinkAct entity, final LinkActivityHolder holder) {
		// super.bindView avoids looping, since bindView here routes back into bindLink.
		super.bindView(view, context, cursor, entity, holder);
		
		// An empty note collapses its view with GONE so it takes no space.
		if (entity.note != null && entity.note.length() > 0) {
			holder.noteText.setText(entity.note);
			holder.noteText.setVisibility(View.VISIBLE);
		} else {
			holder.noteText.setVisibility(View.GONE);
		}
		holder.titleText.setText(entity.subject);
		
		final Uri uri = Uri.parse(entity.url);
		
		// Only the host part of the parsed URL is shown; the scheme, path and query are left out.
		holder.urlText.setText(uri.getHost());
		
		// Each HTML break tag becomes a newline and the result is written back into the entity;
		// repeating this on a later bind changes nothing.
		entity.description = entity.description.replace("<br />", "\n");
		
		holder.descriptionText.setText(entity.description);
		if(!TextUtils.isEmpty(entity.thumbnail)) {
			holder.thumbnailImage.setVisibility(View.VISIBLE);

			// Scale type and padding are set on every bind so a reused view gets the same look.
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.thumbnailImage.setPadding(0, 0, 0, 0);
	
			// The image is loaded asynchronously into a view wrapper, with no display options and
			// no load listener.
			ImageLoader.getInstance().displayImage(entity.thumbnail, 
											  new ImageViewAware(holder.thumbnailImage),
					   	null, null);
		} else {
			holder.thumbnailImage.setVisibility(View.GONE);
		}
		
		holder.linkContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event is logged before the browser intent is started.
				Analytics.logEvent(context, TrackingMode.MODE_TWO, context.getString(R.string.analytics_event_name_activity_open_link));
				
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(entity.url));
				// The intent is started from the row view's context.
				view.getContext().startActivity(intent);			
			}
		});
	}	
	
	@Override
	public Class getEntityClass() {
		return LinkAct.class;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity, final ViewHolderInjector holder) {
		bindLink(view, context, cursor, (LinkAct)entity, (LinkActivityHolder)holder);		
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor, final ActivityEntity entity, final ActivityHolder holder) {
		bindLink(view, context, cursor, (LinkAct)entity, (LinkActivityHolder)holder);		
	}

	@Override
	public Class getHolderClass() {
		return LinkActivityHolder.class;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activities_post_body_1_link;
	}
	
	@Override
	public void recycle(ActivityHolder holder) {
		final LinkActivityHolder linkHolder = (LinkActivityHolder) holder;
		super.recycle(linkHolder);
		// Only the note's ellipsis is cleared here.
		TextViewUtils.clearEllipsis(linkHolder.noteText);
	}
}
