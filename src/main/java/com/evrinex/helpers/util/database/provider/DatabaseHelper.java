/*
 * Builds the schema by reflection. For each entity listed by getContracts, createTable reads the
 * public DbBinder fields and issues CREATE TABLE IF NOT EXISTS with the columns, one composite
 * primary key and the foreign keys, then one index for each DbIndex field. onCreate creates every
 * table, while dropTablesAndRecreate drops and rebuilds the listed tables and loses their rows.
 * onUpgrade is left to subclasses.
 */
package com.evrinex.helpers.util.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.db.DbForeignKey;
import com.evrinex.helpers.model.db.DbIndex;
import com.evrinex.helpers.model.db.DbPrimaryKey;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.interfaces.EntityFieldEnumInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * SQLite helper whose tables are built from its contracts: one table per entity, named by
 * tableName(), with a column for each public field annotated with DbBinder.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(final Context context, final String databaseName, final int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * The entities whose tables this database holds.
     */
    public abstract ArrayList<BaseEntity> getContracts();

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createTablesIfNotExists(db);
    }

    public void createTablesIfNotExists(final SQLiteDatabase db) {
        for (BaseEntity entity : getContracts()) {
            createTable(db, entity);
        }
    }

    public void dropAllTableAndRecreate(final SQLiteDatabase db) {
        dropTablesAndRecreate(db, getContracts());
    }

    public void dropTablesAndRecreate(final SQLiteDatabase db, final ArrayList<BaseEntity> entities) {
        for (BaseEntity entity : entities) {
            db.execSQL("DROP TABLE IF EXISTS " + entity.tableName());
            createTable(db, entity);
        }
    }

    private static void createTable(final SQLiteDatabase db, final BaseEntity entity) {
        final String table = entity.tableName();
        final LinkedHashSet<String> columns = new LinkedHashSet<String>();
        final LinkedHashSet<String> primaryKeys = new LinkedHashSet<String>();
        final LinkedHashSet<String> indexes = new LinkedHashSet<String>();
        final ArrayList<String> foreignKeys = new ArrayList<String>();
        final LinkedHashSet<String> names = new LinkedHashSet<String>();

        // getFields returns only public fields, inherited ones included, in no order the JVM
        // promises, so column order follows whatever order reflection gives.
        for (Field field : entity.getClass().getFields()) {
            DbBinder binder = field.getAnnotation(DbBinder.class);
            if (binder == null) {
                continue;
            }
            // When dbName is empty, the field's own name becomes the column.
            String name = TextUtils.isEmpty(binder.dbName()) ? field.getName() : binder.dbName();
            // A later field that maps to a column name already seen, such as a subclass field
            // shadowing its parent's, is skipped entirely, along with its key, index and
            // foreign-key marks.
            if (!names.add(name)) {
                continue;
            }
            // A non-nullable long field bound to dbName _id gives the column "_id INTEGER NOT
            // NULL".
            columns.add(name + " " + sqlType(field.getType()) + (binder.isNullable() ? "" : " NOT NULL"));
            if (field.isAnnotationPresent(DbPrimaryKey.class)) {
                primaryKeys.add(name);
            }
            if (field.isAnnotationPresent(DbIndex.class)) {
                indexes.add(name);
            }
            DbForeignKey foreignKey = field.getAnnotation(DbForeignKey.class);
            if (foreignKey != null) {
                foreignKeys.add("FOREIGN KEY (" + name + ") REFERENCES " + foreignKey.dbTableName()
                        + " (" + foreignKey.dbColumnName() + ")");
            }
        }

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        sql.append(TextUtils.join(", ", columns));
        if (!primaryKeys.isEmpty()) {
            // Several DbPrimaryKey fields form one composite key, e.g. PRIMARY KEY (a, b), in the
            // order the fields were read.
            sql.append(", PRIMARY KEY (").append(TextUtils.join(", ", primaryKeys)).append(")");
        }
        for (String foreignKey : foreignKeys) {
            sql.append(", ").append(foreignKey);
        }
        sql.append(")");
        db.execSQL(sql.toString());

        for (String index : indexes) {
            // Index names join the table and column names, so table parts with column guid gives
            // parts_guid_index.
            db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + index + "_index ON " + table + " (" + index + ")");
        }
    }

    /**
     * Maps field types to SQLite types: String to TEXT, float to REAL, and int, long, boolean,
     * their boxed forms and EntityFieldEnumInterface types to INTEGER; any other type is stored as
     * TEXT.
     */
    private static String sqlType(final Class type) {
        if (type.equals(String.class)) {
            return "TEXT";
        } else if (type.equals(float.class) || type.equals(Float.class)) {
            return "REAL";
        } else if (type.equals(int.class) || type.equals(Integer.class)
                || type.equals(long.class) || type.equals(Long.class)
                || type.equals(boolean.class) || type.equals(Boolean.class)
                || EntityFieldEnumInterface.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
