/*
 * Runtime field annotation read by DatabaseHelper.createTable: dbName becomes the column name, or
 * the field name when empty, and isNullable false adds NOT NULL.
 */
package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an entity field to the provider column named by dbName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbBinder {
    String dbName();

    boolean isNullable() default true;
}
