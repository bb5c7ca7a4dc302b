/*
 * Base cursor adapter that hands layout choice and row binding to an ItemBinder picked per row by
 * the subclass. newView inflates the binder's layout and stores a reflectively built holder under
 * a tag id. bindView later reads that holder back, builds an entity from the current row and
 * passes both to bindItem, so both calls must resolve the same binder for a row.
 */
package com.evrinex.helpers.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.helpers.ViewIds;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;

public abstract class BindingCursorAdapter extends CursorAdapter {
  public BindingCursorAdapter(Context context) {
    // The adapter starts with no cursor; flags 0 turn off automatic requery, so data arrives
    // through changeCursor or swapCursor.
    super(context, null, 0);
  }

  // Creates the item view and attaches its view holder as a tag.
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    ItemBinder binder = getItemBinder(cursor);
    View view = LayoutInflater.from(parent.getContext()).inflate(binder.getLayoutId(), parent, false);
    // Keying the holder by a tag id leaves the plain setTag(Object) slot free.
    view.setTag(ViewIds.TAG_VIEW_HOLDER, ViewHolderInjector.createHolder(binder.getHolderClass(), view));
    return view;
  }

  // Binds the entity read from the cursor to the item view.
  @Override
  public final void bindView(View view, Context context, Cursor cursor) {
    ItemBinder binder = getItemBinder(cursor);
    binder.bindItem(view,
        context,
        cursor,
        (BaseEntity) BaseEntity.createFromCursor(binder.getEntityClass(), cursor),
        (ViewHolderInjector) view.getTag(ViewIds.TAG_VIEW_HOLDER));
  }

  /**
   * Called from both newView and bindView, so the binder returned decides which holder class
   * bindItem receives.
   */
  public abstract ItemBinder getItemBinder(Cursor cursor);
}
