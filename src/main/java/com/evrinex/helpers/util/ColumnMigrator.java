/*
 * Adds a column to an SQLite table only when a probe query shows it is absent, and logs either
 * outcome. addColumnIfMissing is addColumn with type TEXT. Table and column names go into the SQL
 * text exactly as given.
 */
package com.evrinex.helpers.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Adds columns to existing tables, skipping columns that already exist
 */
public final class ColumnMigrator {

    public static void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName) {
        addColumn(db, tableName, columnName, "TEXT");
    }

    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!columnExists(db, tableName, columnName)) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " ");
            Log.i("ColumnMigrator","Added column " + columnName + " of type " + columnType + " to table " + tableName);
        } else {
            Log.i("ColumnMigrator","Column " + columnName + " already exists in table " + tableName);
        }
    }

    /**
     * The LIMIT 0 query returns column names without reading any rows, and getColumnIndex returns
     * -1 for an absent name. Any exception, such as a missing table, is swallowed and reported as
     * absent, so addColumn then attempts the ALTER.
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean columnExists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                columnExists = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return columnExists;
    }
}
