/*
 * Read at runtime by DatabaseHelper.createTable, which adds FOREIGN KEY (column) REFERENCES
 * dbTableName (dbColumnName) for a field that also carries DbBinder.
 */
package com.evrinex.helpers.model.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose column refers to dbColumnName of the table dbTableName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbForeignKey {
    String dbTableName();

    String dbColumnName();
}
