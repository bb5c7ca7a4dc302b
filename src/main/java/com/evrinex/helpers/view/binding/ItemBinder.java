/*
 * Contract each row needs: the layout to inflate, the entity and holder classes to build by
 * reflection, and bindItem to fill the view.
 */
package com.evrinex.helpers.view.binding;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;

public interface ItemBinder<T extends BaseEntity, T2 extends ViewHolderInjector> {
  public int getLayoutId();

  public void bindItem(View view, Context context, Cursor cursor, T entity, T2 holder);

  public Class getEntityClass();

  public Class getHolderClass();
}
