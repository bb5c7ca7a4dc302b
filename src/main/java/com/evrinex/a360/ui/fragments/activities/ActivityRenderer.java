/*
 * Binds the shared part of one activity feed row: the date, owner name and avatar, comment count,
 * a preview of up to two comments, the row click and the dimming of unsuccessful items. bindItem
 * calls bindActivity, which calls bindView, so a subclass that overrides bindView takes over the
 * whole chain and must call the base bindView itself to keep the header. Subclasses add their own
 * body after that call, and can override isCommentsVisible to hide the preview and recycle to
 * reset their views. The listener passed in receives every open-post request raised by clicks.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.storage.holders.CommentViewHolder;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.model.entities.activity.ActivityCommentsEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ActivityRenderer<T extends ActivityEntity, T2 extends ActivityHolder> implements
		ItemBinder<T, T2> {

	/**
	 * Receives openPost from the row and "view all" clicks, and is handed to the comment button
	 * when the layout has one.
	 */
	protected final ActivityActionListener fragment;

	protected ActivityRenderer(final ActivityActionListener fragment) {
		this.fragment = fragment;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final T entity, final T2 holder) {
		bindActivity(view, context, cursor, entity, holder);
	}

	/**
	 * Binds the shared header; the Update, Wiki and multi-file renderers call it before their body.
	 */
	public void bindActivity(final View view, final Context context, final Cursor cursor, final T entity, final T2 holder) {
		bindView(view, context, cursor, entity, holder);
	}

	/**
	 * Hook for subclasses to prepare a holder's views; it does nothing here.
	 */
	public void setupHolder(final T2 holder) {
	}

	public void bindView(final View view, final Context context,
			final Cursor cursor, final T entity,
			final T2 holder) {
		// The header date comes from the activity's creation time in milliseconds, formatted by
		// DateFormatter for this context.
		final String date = DateFormatter.format(context, entity.createdMs);

		holder.dateText.setText(date);

		// Some layouts have no comment button, so it is bound only when present.
		if (holder.commentButton != null) {
			holder.commentButton.bind(entity, holder, fragment);
		}
		setCommentsCount(holder, context, entity);

		if (entity.ownerEntity != null) {
			holder.ownerName.setText(entity.ownerEntity.getFullName());
		} else {
			// Holders are reused across rows, so the name is cleared when there is no owner;
			// otherwise the previous row's name would stay.
			holder.ownerName.setText("");
		}

		holder.ownerAvatar.setUserInfo(entity.ownerEntity);
		// The preview needs both the comment bar and the "view all" row, so layouts lacking either
		// skip the whole comment section.
		if (holder.viewAllComments != null && holder.commentBar != null) {
			if (!isCommentsVisible()) {
				holder.commentBar.setVisibility(View.GONE);
				holder.viewAllComments.setVisibility(View.GONE);
			} else {
				holder.commentBar.setVisibility(View.VISIBLE);
				// A recycled holder still holds the previous row's comment views, so the bar is
				// emptied before any are added.
				holder.commentBar.removeAllViews();
				// Hidden by default; it is shown again only further down, when the total exceeds
				// the configured maximum.
				holder.viewAllComments.setVisibility(View.GONE);

				// numOfComments is the total count, while commentsFullStructure holds the loaded
				// comments, so the two can differ and both are checked.
				if (entity != null
						&& entity.numOfComments != null && entity.numOfComments.intValue() != 0) {
					final LayoutInflater inflater = LayoutInflater.from(view.getContext());
					final List<ActivityCommentsEntity> commentList = new ArrayList<ActivityCommentsEntity>();

					final int commentCount = entity.commentsFullStructure.size();
					// The separator is added only for small totals: with numOfComments 2 and one
					// loaded comment it appears, with numOfComments 3 it does not.
					if (commentCount > 0 && (entity.numOfComments != null && entity.numOfComments <= 2)) {
						final View separator = inflater.inflate(R.layout.component_horizontal_line_separator, null);
						holder.commentBar.addView(separator);
					}

					// Only the first two loaded comments are previewed, whatever the total.
					if (commentCount > 0) {
						commentList.add(entity.commentsFullStructure.get(0));
					}

					if (commentCount > 1) {
						commentList.add(entity.commentsFullStructure.get(1));
					}

					for (int i = 0; i < commentList.size(); i++) {
						final View commentView = inflater.inflate(R.layout.subitem_list_activities_comment, null);
						final CommentViewHolder subHolder = ViewHolderInjector.createHolder(CommentViewHolder.class, commentView);
						final ActivityCommentsEntity comment = commentList.get(i);

						subHolder.container.setBackgroundColor(context.getResources().getColor(R.color.gray_comments_background));
					    if (comment.didUploadFailed) {
					    	// A comment whose upload failed is drawn at half opacity; the else
					    	// branch sets full opacity explicitly.
					    	subHolder.container.setAlpha(0.5f);
					    } else {
					    	subHolder.container.setAlpha(1f);
					    }
					    
						subHolder.date.setText(DateFormatter.format(view.getContext(), Long.valueOf(comment.dateMs)));
						subHolder.text.setText(comment.content);

						// The view was just inflated, so a missing owner leaves the layout's
						// default username text.
						if (comment.ownerEntity != null) {
							subHolder.username.setText(comment.ownerEntity
									.getFullName());
						}

						subHolder.avatar.setUserInfo(comment.ownerEntity);

						// The last preview hides its own bottom separator, so nothing is drawn
						// under the final comment.
						if (i == (commentList.size() - 1)) {
							subHolder.lineSeparator.setVisibility(View.GONE);
						}
						holder.commentBar.addView(commentView);
					}

					// The "view all" row appears when the total exceeds the integer resource: with
					// a maximum of 2 and numOfComments 5, two previews plus the "view all" link
					// are shown.
					if (commentCount > 0
							&& (entity.numOfComments != null && entity.numOfComments > view
									.getResources().getInteger(
											R.integer.activity_comments_max_view_num))) {
						holder.viewAllComments.setVisibility(View.VISIBLE);
						holder.viewAllCommentsButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The analytics event carries the activity type, read from
										// the entity's string resource id.
										final Map<String, String> properties = new ArrayMap<String, String>();
										properties.put(context.getString(R.string.analytics_key_activity_type), context.getString(entity.getAnaltyicsActivityTypeId()));

										Analytics.logEvent(context,
												TrackingMode.MODE_TWO,
												context.getString(R.string.analytics_event_name_activity_more_comments),
												properties);
										// The "view all" click opens the same post as the row
										// click but logs a different event name.
										fragment.openPost(entity);										
									}
								});
					}
				}
			}
		}

		if (entity.isClickable()) {
			holder.mainLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Map<String, String> properties = new ArrayMap<String, String>();
							properties.put(context.getString(R.string.analytics_key_activity_type), context.getString(entity.getAnaltyicsActivityTypeId()));

							Analytics.logEvent(context,
									TrackingMode.MODE_TWO,
									context.getString(R.string.analytics_event_name_activity_page),
									properties);
							
							fragment.openPost(entity);
						}
					});
		} else {
			// The listener is removed for non-clickable items because a recycled row would
			// otherwise keep the previous item's click handler.
			holder.mainLayout.setOnClickListener(null);
		}
		if(!entity.isSuccessfulStatus()) {
			// Items whose status is not successful are dimmed to half opacity; the else branch
			// restores full opacity for reused rows.
			holder.mainLayout.setAlpha(0.5f);
		} else {
			holder.mainLayout.setAlpha(1f);
		}
	}

	/**
	 * Hook called when a holder is recycled; the shown subclasses call it and then clear ellipsis
	 * on their text views.
	 */
	public void recycle(final T2 holder){
	}

	/**
	 * Defaults to showing the comment preview; a subclass returns false to hide the bar and the
	 * "view all" row.
	 */
	public boolean isCommentsVisible() {
		return true;
	}

	/**
	 * Uses the singular string only for exactly 1 and the formatted plural string for every other
	 * count, 0 included. When the view, the entity or the count is missing, the text is left
	 * unchanged.
	 */
	public static void setCommentsCount(final ActivityHolder holder, final Context context, final ActivityEntity entity) {
		if(holder.commentsCountText != null && entity != null && entity.numOfComments != null) {
			if(entity.numOfComments.intValue() == 1) {
				holder.commentsCountText.setText(context.getString(R.string.item_list_activities_comments_number_one_long));
			} else {
				holder.commentsCountText.setText(context.getString(R.string.item_list_activities_comments_number_long, entity.numOfComments));
			}
		}
	}
}
