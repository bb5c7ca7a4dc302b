/*
 * Renders event activities: after the shared header, it fills a calendar-style month and day
 * badge, the subject, description and location, and a start time line. bindItem and bindView both
 * cast and route into bindEvent, and recycle clears ellipsis on the three long text fields.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.EventActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.EventAct;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class EventActRenderer extends ActivityRenderer {

	public EventActRenderer(final ActivityActionListener fragment) {		
		super(fragment);
	}
	
	private void bindEvent(final View view, final Context context, final Cursor cursor, final EventAct entity, final EventActivityHolder holder) {
		// super.bindView is used because this class overrides bindView to call back into
		// bindEvent.
		super.bindView(view, context, cursor, entity, holder);
		// The badge is built from the event start time, not from the activity's creation time used
		// in the header.
		final Date date = new Date(entity.startTimeMs);

		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);			
		// Short month name in the device locale, upper-cased, so a March start shows as "MAR" in
		// English.
		String month_name = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		holder.monthText.setText(month_name.toUpperCase());
		// Day of month without padding, so the 5th shows "5".
		String day = String.format("%d", cal.get(Calendar.DATE));
		holder.dayText.setText(day);

		holder.subjectText.setText(entity.subject);
		holder.descriptionText.setText(entity.description);
		holder.locationText.setText(entity.location);

		// The same start time also fills the time line through DateFormatter.
		String time = DateFormatter.format(context, entity.startTimeMs);
		holder.timeText.setText(time);
	}		
	
	@Override
	public Class getEntityClass() {
		return EventAct.class;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity, final ViewHolderInjector holder) {
		// Casts assume the framework passes an EventAct and an EventActivityHolder, matching
		// getEntityClass and getHolderClass.
		bindEvent(view, context, cursor, (EventAct)entity, (EventActivityHolder)holder);		
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor, final ActivityEntity entity, final ActivityHolder holder) {
		bindEvent(view, context, cursor, (EventAct)entity, (EventActivityHolder)holder);		
	}

	@Override
	public Class getHolderClass() {
		return EventActivityHolder.class;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activities_post_body_3_event;
	}

	@Override
	public void recycle(ActivityHolder holder) {
		// Reused rows may keep ellipsis state from longer text, so it is cleared on each field
		// that can be truncated.
		final EventActivityHolder eventHolder = (EventActivityHolder) holder;
		super.recycle(eventHolder);
		TextViewUtils.clearEllipsis(eventHolder.subjectText);
		TextViewUtils.clearEllipsis(eventHolder.descriptionText);
		TextViewUtils.clearEllipsis(eventHolder.locationText);
	}
}
