/*
 * Renders an update activity as a feed item: after the base ActivityRenderer binding, the entity's
 * subject goes into a single text view limited to three lines. Both binding entry points cast to
 * UpdateAct and UpdateActivityHolder and share one private method, and comments are switched off
 * for this item type.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.UpdateActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.UpdateAct;

public final class UpdateActivityRenderer extends ActivityRenderer {

    public UpdateActivityRenderer(final ActivityActionListener activityActionListener) {
        super(activityActionListener);
    }

    @Override
    public Class<?> getEntityClass() {
        return UpdateAct.class;
    }

    @Override
    public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity,
            final ViewHolderInjector viewHolderInjector) {
        // The casts throw ClassCastException if the adapter pairs this renderer with another
        // entity or holder type.
        bindUpdate(view, context, cursor, (UpdateAct)entity, (UpdateActivityHolder)viewHolderInjector);
    }

    @Override
    public void bindActivity(final View view, final Context context, final Cursor cursor,
            final ActivityEntity entity, final ActivityHolder holder) {
        bindUpdate(view, context, cursor, (UpdateAct)entity, (UpdateActivityHolder)holder);
    }

    private void bindUpdate(final View view, final Context context, final Cursor cursor, final UpdateAct entity,
            final UpdateActivityHolder holder) {
        // The base binding runs first, then the one field only this layout has.
        super.bindActivity(view, context, cursor, entity, holder);

        holder.updateText.setText(entity.subject);
        // The line limit is set on every bind, so a reused holder always goes back to at most
        // three lines.
        holder.updateText.setMaxLines(3);
    }

    @Override
    public void setupHolder(final ActivityHolder holder) {
        UpdateActivityHolder updateActHolder = (UpdateActivityHolder)holder;

        super.setupHolder(updateActHolder);
        TextViewUtils.clearEllipsis(updateActHolder.updateText);
    }

    @Override
    public Class<?> getHolderClass() {
        return UpdateActivityHolder.class;
    }

    @Override
    public boolean isCommentsVisible() {
        // False, so update items show no comment section, unlike multi-file items.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_4_update;
    }

}
