/*
 * Field annotation carrying a view id, retained at runtime so ViewHolderInjector can read it
 * reflectively.
 */
package com.evrinex.helpers.view.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewId {
  int value() default 0;
}
