/*
 * Renders plain message activities: after the shared header it shows the subject and body, each
 * hidden when empty, and always hides the "read more" view. bindItem and bindView both cast and
 * route into bindMessage, and recycle clears ellipsis on the subject and body.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.MessageActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.MessageAct;

public final class MessageActRenderer extends ActivityRenderer {

	public MessageActRenderer(final ActivityActionListener fragment) {
		super(fragment);
	}	
	
	private void bindMessage(final View view, final Context context, final Cursor cursor, final MessageAct entity, final MessageActivityHolder holder) {
		// super.bindView is needed because bindView here routes back into bindMessage.
		super.bindView(view, context, cursor, entity, holder);

		// An empty subject is removed with GONE, so the body moves up in the layout.
		if (entity.subject != null && !TextUtils.isEmpty(entity.subject)) {
			holder.subjectText.setText(entity.subject);
			holder.subjectText.setVisibility(View.VISIBLE);
		} else {
			holder.subjectText.setVisibility(View.GONE);
		}

		if (entity.body != null && !TextUtils.isEmpty(entity.body)) {
			holder.bodyText.setText(entity.body);
			holder.bodyText.setVisibility(View.VISIBLE);
			// The body is redrawn after its text and visibility change.
			holder.bodyText.invalidate();
		} else {
			holder.bodyText.setVisibility(View.GONE);
		}

		// The "read more" view is hidden on every bind, including reused rows.
		holder.readMoreView.setVisibility(View.GONE);
	}	
	
	@Override
	public Class getEntityClass() {
		return MessageAct.class;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity, final ViewHolderInjector holder) {
		// Casts assume a MessageAct and a MessageActivityHolder, matching getEntityClass and
		// getHolderClass.
		bindMessage(view, context, cursor, (MessageAct)entity, (MessageActivityHolder)holder);		
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor, final ActivityEntity entity, final ActivityHolder holder) {
		bindMessage(view, context, cursor, (MessageAct)entity, (MessageActivityHolder)holder);		
	}

	@Override
	public Class getHolderClass() {
		return MessageActivityHolder.class;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activities_post_body_0_message;
	}

	@Override
	public void recycle(ActivityHolder holder) {
		final MessageActivityHolder messageHolder = (MessageActivityHolder) holder;
		super.recycle(messageHolder);
		// Ellipsis is cleared on both text views so reused rows measure new text from scratch.
		TextViewUtils.clearEllipsis(messageHolder.subjectText);
		TextViewUtils.clearEllipsis(messageHolder.bodyText);
	}
}
