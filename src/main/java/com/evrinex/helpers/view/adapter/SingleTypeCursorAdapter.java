/*
 * Cursor adapter whose rows all use the single binder given at construction, so they share one
 * layout and one holder class.
 */
package com.evrinex.helpers.view.adapter;

import android.content.Context;
import android.database.Cursor;

import com.evrinex.helpers.view.binding.ItemBinder;

public final class SingleTypeCursorAdapter extends BindingCursorAdapter {
  private final ItemBinder binder;

  public SingleTypeCursorAdapter(Context context, ItemBinder binder) {
    super(context);
    this.binder = binder;
  }

  @Override
  public final ItemBinder getItemBinder(Cursor cursor) {
    return binder;
  }
}
