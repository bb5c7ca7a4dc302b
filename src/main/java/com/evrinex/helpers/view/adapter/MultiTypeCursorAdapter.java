/*
 * Picks a binder per row by reading an integer type column from the cursor and using it as the
 * index into a PageSource.
 */
package com.evrinex.helpers.view.adapter;

import android.content.Context;
import android.database.Cursor;

import com.evrinex.helpers.view.util.PageSource;
import com.evrinex.helpers.view.binding.ItemBinder;

public class MultiTypeCursorAdapter extends BindingCursorAdapter {
  private final PageSource binderFactory;
  protected final String columnName;

  public MultiTypeCursorAdapter(Context context, PageSource binderFactory, String columnName) {
    super(context);
    this.binderFactory = binderFactory;
    this.columnName = columnName;
  }

  @Override
  public final ItemBinder getItemBinder(Cursor cursor) {
    // The row's type value is the page index; a row holding 2 gets getPage(2).
    return binderFactory.getPage(getViewType(cursor));
  }

  public final int getViewType(Cursor cursor) {
    // Reads the current row, so the cursor must already be moved to the wanted position.
    return cursor.getInt(cursor.getColumnIndex(columnName));
  }

  @Override
  public int getItemViewType(int position) {
    // getItem moves the cursor to position before returning it.
    Cursor cursor = (Cursor) getItem(position);
    return getViewType(cursor);
  }

  @Override
  public int getViewTypeCount() {
    // ListView requires each item type to fall in 0 to count minus 1, so column values must stay
    // below the source size.
    return binderFactory.size();
  }
}
