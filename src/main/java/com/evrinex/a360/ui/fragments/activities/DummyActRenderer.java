/*
 * Renders placeholder activity rows: only the shared header from the base renderer is bound, using
 * a plain base holder, and the comment preview is turned off. Both bindItem and bindView cast
 * their arguments and funnel into bindDummy.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.BaseActivityHolder;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.DummyAct;

public final class DummyActRenderer extends ActivityRenderer {

	public DummyActRenderer(ActivityActionListener fragment) {
		super(fragment);
	}

	private void bindDummy(final View view, final Context context, final Cursor cursor, final DummyAct entity, final BaseActivityHolder holder) {
		// Calls super.bindView rather than bindView, because bindView is overridden here to route
		// back into bindDummy, and an unqualified call would loop without end.
		super.bindView(view, context, cursor, entity, holder);
		
	}

	@Override
	public Class getEntityClass() {
		return DummyAct.class;
	}

	@Override
	public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity, final ViewHolderInjector holder) {
		// The casts assume the binding framework passes a DummyAct and the holder type returned by
		// getHolderClass.
		bindDummy(view, context, cursor, (DummyAct)entity, (BaseActivityHolder)holder);		
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor, final ActivityEntity entity, final ActivityHolder holder) {
		bindDummy(view, context, cursor, (DummyAct)entity, (BaseActivityHolder)holder);		
	}

	@Override
	public Class getHolderClass() {
		return BaseActivityHolder.class;
	}	
	
	@Override
	public int getLayoutId() {
		return R.layout.activities_post_body_n_dummy;
	}

	@Override
	public void recycle(ActivityHolder holder) {
		// The cast only checks that the holder is the base holder type; nothing beyond the base
		// recycle is reset.
		super.recycle((BaseActivityHolder) holder);
	}

	@Override
	public boolean isCommentsVisible() {
		// Placeholders show no comment bar or "view all" row.
		return false;
	}
}
