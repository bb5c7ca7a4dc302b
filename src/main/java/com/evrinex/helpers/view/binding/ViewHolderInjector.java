/*
 * Builds a view holder by reflection, creating the class and setting each public field marked with
 * ViewId to the matching view in the root.
 */
package com.evrinex.helpers.view.binding;

import android.view.View;

import java.lang.reflect.Field;

public abstract class ViewHolderInjector {
  public static <T> T createHolder(Class<T> holderClass, View rootView) {
    T holder = null;
    try {
      holder = holderClass.newInstance();
      for (Field f : holder.getClass().getFields()) {
        if (f.getAnnotation(ViewId.class) != null) {
          f.set(holder, rootView.findViewById(f.getAnnotation(ViewId.class).value()));
        }
      }
    } catch (Exception e) {
      // Failures are only printed: the caller gets null, or a holder whose fields are set only up
      // to the failing one.
      e.printStackTrace();
    }
    return holder;
  }
}
