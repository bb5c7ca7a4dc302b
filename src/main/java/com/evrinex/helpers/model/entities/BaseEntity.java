/*
 * Maps entity objects to and from database rows by reflection over their public fields. Fields
 * annotated with DbBinder are bound to a column, named by the annotation or else by the field
 * name, and fields whose type is itself an entity are filled recursively from the same cursor row.
 * createFromCursor caches each concrete class's field list, can pick a concrete subtype from
 * Jackson subtype annotations or load the whole entity from a JSON column, and calls
 * OnInitiatingFromCursor last. queryEntityById ties this to a ContentResolver query on the _id
 * column.
 */
package com.evrinex.helpers.model.entities;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.model.interfaces.EntityFieldEnumInterface;
import com.evrinex.helpers.util.AppUtils;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseEntity implements Serializable {

    /**
     * Per-class cache of the fields createFromCursor fills, built on the first conversion of each
     * concrete class and reused afterwards; being static, it lasts for the process.
     */
    private static HashMap<Class, ArrayList<FieldToHandle>> fieldsOfClasses = new HashMap<Class, ArrayList<FieldToHandle>>();
    /**
     * Column that queryEntityById matches the entity id against.
     */
    public static final String ID = "_id";

    @DbBinder(dbName = COLUMNS.LAST_UPDATE)
    public long last_update;
    private static ObjectMapper sJsonMapper;

    /**
     * Various common columns that should exist in the DB of an entity.
     * 
     */
    public static class COLUMNS {
        public static final String LAST_UPDATE = "last_update";
    }

    /**
     * A field with its column name, or with a null name for a nested entity field. The last two
     * fields cache the column index for the cursor whose hash code was seen last, so later rows of
     * the same cursor skip getColumnIndex.
     */
    static class FieldToHandle {
        public Field field;
        public String dbName;
        public int lastCursorHashId;
        public int lastCursorIndexLocation;

        FieldToHandle(Field field, String dbName)
        {
            this.field = field;
            this.dbName = dbName;
        }

    }

    public static class UpdateEntityHandler extends AsyncQueryHandler {

        public UpdateEntityHandler(final ContentResolver cr) {
            super(cr);
        }

    }

    /**
     * Overriding that will get called at the end of the filling entity members from cursor
     */
    protected void OnInitiatingFromCursor() {
    }

    public abstract String tableName();

    public abstract Uri contentUri();

    /**
     * Builds a row from every public field, inherited ones included, that carries DbBinder; fields
     * of types not handled below are left out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put(COLUMNS.LAST_UPDATE, System.currentTimeMillis());
            for (Field field : getClass().getFields()) {
                DbBinder fieldAnnotation = field.getAnnotation(DbBinder.class);
                if (fieldAnnotation != null) {
                    String dbName = field.getAnnotation(DbBinder.class).dbName();

					// An empty dbName falls back to the field name, e.g. a field named title with
					// no dbName goes to column title.
					if (TextUtils.isEmpty(dbName)) {
						dbName = field.getName();
					}

                    if (field.getType().equals(boolean.class)
                            || field.getType().equals(Boolean.class)) {
                        // Booleans are stored as 1 or 0, and a null Boolean is stored as 0.
                        if (field.get(this) != null && (Boolean) field.get(this)) {
                            contentValues.put(dbName, 1);
                        } else {
                            contentValues.put(dbName, 0);
                        }
                    } else if (field.getType().equals(String.class)) {
                        contentValues.put(dbName, (String) field.get(this));
                    } else if (field.getType().equals(int.class)
                            || field.getType().equals(Integer.class)) {
                        contentValues.put(dbName, (Integer) field.get(this));
                    } else if (field.getType().equals(float.class)
                            || field.getType().equals(Float.class)) {
                        contentValues.put(dbName, (Float) field.get(this));
                    } else if (field.getType().equals(long.class)
                            || field.getType().equals(Long.class)) {
                        contentValues.put(dbName, (Long) field.get(this));
                    } else if (EntityFieldEnumInterface.class.isAssignableFrom(field.getType())) {
                        // The enum field is converted to its integer value through getValue. A
                        // null field is stored as null.
                        if (field.get(this) == null) {
                            contentValues.putNull(dbName);
                        } else {
                            Integer dbValue = ((EntityFieldEnumInterface) field.get(this)).getValue(field.get(this));
                            contentValues.put(dbName, dbValue);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // On any reflection failure the stack trace is printed and the values gathered so far
            // are returned.
            e.printStackTrace();
        }
        return contentValues;
    }

    public ContentValues toContentValues(long lastUpdate) {
        ContentValues contentValues = toContentValues();
        // Set after the full conversion so the given time replaces whatever last_update the fields
        // produced; BaseApiEntitiesList uses this to stamp a whole batch with one time.
        contentValues.put(COLUMNS.LAST_UPDATE, lastUpdate);
        return contentValues;
    }

    public static <T> T createFromCursor(final Class<T> clazz, final Cursor cursor) {
        // This check sits outside the try, so a null or empty cursor throws instead of yielding
        // null.
        if (cursor == null || cursor.getCount() <= 0) {
            throw new IllegalArgumentException(
                    "You are trying to create an entity from a cursor that wasn't initiated. Are you sure you called 'moveToFirst?'");
        }

        T result = null;

        try {
            // An abstract class is resolved to the subtype named in the cursor's type column
            Class clazzFinal = clazz;
            if (Modifier.isAbstract(clazz.getModifiers())) {
                JsonTypeInfo jsonTypeInfo = clazz.getAnnotation(JsonTypeInfo.class);
                JsonSubTypes jsonSubTypes = clazz.getAnnotation(JsonSubTypes.class);
                if (jsonTypeInfo != null && jsonSubTypes != null) {
                    // The subtype is chosen by the value in the column named by
                    // JsonTypeInfo.property; a row whose type column reads a picks the subtype
                    // registered under the name a.
                    String typeName = cursor.getString(cursor.getColumnIndex(jsonTypeInfo.property()));
                    JsonSubTypes.Type[] types = jsonSubTypes.value();
                    int subTypeCount = types.length;

                    for (int i = 0; i < subTypeCount; ++i) {
                        JsonSubTypes.Type type = types[i];
                        if (type.name().equals(typeName)) {
                            clazzFinal = type.value();
                            break;
                        }
                    }
                }
            }

            // Needs a public no-argument constructor; if instantiation fails, as for an abstract
            // class no subtype name matched, the exception is caught below and null is returned.
            result = (T) clazzFinal.newInstance();

            // The cache is keyed by the concrete class actually built, so each subtype gets its
            // own field list.
            ArrayList<FieldToHandle> fieldsToHandle = fieldsOfClasses.get(result.getClass());
            if (fieldsToHandle == null) {
                Field[] fields = result.getClass().getFields();
                fieldsToHandle = new ArrayList<FieldToHandle>();

                for (Field field : fields) {
                    DbBinder fieldAnnotation = field.getAnnotation(DbBinder.class);
                    if (fieldAnnotation != null) {
                        String dbName = TextUtils.isEmpty(fieldAnnotation.dbName()) ? field.getName() : fieldAnnotation.dbName();
                        fieldsToHandle.add(new FieldToHandle(field, dbName));
                    } else if (BaseEntity.class.isAssignableFrom(field.getType())
                            && !field.isAnnotationPresent(EntityParseSkipThis.class)) {
                        // Entity-typed fields without DbBinder get a null column name and are
                        // filled later by recursing on the same row, unless EntityParseSkipThis
                        // marks them.
                        fieldsToHandle.add(new FieldToHandle(field, null));
                    }
                }

                fieldsOfClasses.put(result.getClass(), fieldsToHandle);
            }

            // For these classes the entity is first read from a JSON text column: the first field
            // with EntityParseThisJsonField names the column through its DbBinder dbName, and the
            // object from readValue replaces the instance built above, while the column loop below
            // still runs on it.
            if (result.getClass().isAnnotationPresent(EntityInitFullyFromJsonFieldInCursor.class)) {
                // The shared mapper is created once and ignores JSON properties the class does not
                // declare.
                if (sJsonMapper == null) {
                    sJsonMapper = new ObjectMapper();
                    sJsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                }

                Field[] jsonFields = result.getClass().getFields();
                int fieldCount = jsonFields.length;

                for (int i = 0; i < fieldCount; ++i) {
                    Field field = jsonFields[i];
                    if (field.getAnnotation(EntityParseThisJsonField.class) != null) {
                        field.set(result, cursor.getString(cursor.getColumnIndex(field.getAnnotation(DbBinder.class).dbName())));
                        String jsonText = (String) field.get(result);
                        result = sJsonMapper.readValue(jsonText, clazz);
                        break;
                    }
                }
            }

            int cursorHashId = cursor.hashCode();

            for (FieldToHandle fieldToHandle : fieldsToHandle) {
                Field field = fieldToHandle.field;
                Class type = field.getType();
                if (fieldToHandle.dbName != null) {
                    int cursorIndex;
                    // Reusing the index cached for this cursor avoids looking the column name up
                    // again on every row.
                    if (fieldToHandle.lastCursorHashId == cursorHashId) {
                        cursorIndex = fieldToHandle.lastCursorIndexLocation;
                    } else {
                        cursorIndex = cursor.getColumnIndex(fieldToHandle.dbName);
                        fieldToHandle.lastCursorHashId = cursorHashId;
                        fieldToHandle.lastCursorIndexLocation = cursorIndex;
                    }

                    // A column missing from the cursor (-1) leaves the field at its default value.
                    if (cursorIndex != -1) {
                        // Types are tested in the order boolean, String, int, float, long, then
                        // the enum interface; any other type is left unset.
                        if (!type.equals(boolean.class) && !type.equals(Boolean.class)) {
                            if (type.equals(String.class)) {
                                field.set(result, cursor.getString(cursorIndex));
                            } else if (!type.equals(int.class) && !type.equals(Integer.class)) {
                                if (!type.equals(float.class) && !type.equals(Float.class)) {
                                    if (!type.equals(long.class) && !type.equals(Long.class)) {
                                        if (EntityFieldEnumInterface.class.isAssignableFrom(type)) {
                                            // A fresh instance of the field's type is created only
                                            // to call toEnum on the stored integer.
                                            field.set(result, ((EntityFieldEnumInterface) type.newInstance()).toEnum(cursor.getInt(cursorIndex)));
                                        }
                                    } else {
                                        field.set(result, cursor.getLong(cursorIndex));
                                    }
                                } else {
                                    field.set(result, cursor.getFloat(cursorIndex));
                                }
                            } else {
                                field.set(result, cursor.getInt(cursorIndex));
                            }
                        } else {
                            // Only the value 1 reads as true; 0 and every other number read as
                            // false.
                            field.set(result, cursor.getInt(cursorIndex) == 1);
                        }
                    }
                } else if (!type.equals(clazz)) {
                    // A field of the very class requested is skipped, so recursion does not
                    // rebuild that class again and again on one row; other entity types are built
                    // from the same row.
                    field.set(result, createFromCursor(type, cursor));
                }
            }

            ((BaseEntity) result).OnInitiatingFromCursor();
        } catch (Exception e) {
            // Any failure during filling is printed, and the partly filled or null result is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    public static Uri formUri(String id, String authority) {
        return Uri.parse(String.format("content://" + authority + "/%s", id));
    }

    /**
     * Looks the entity up among the rows of the given hub (a uri that already names its hub is kept).
     */
    public static <T> T queryEntityById(Class<T> entityClass, Uri contentUri,
                                        ContentResolver resolver, String entityId, String hubId) {
        Uri uri = TextUtils.isEmpty(hubId) || contentUri.toString().contains("?hub_id=") ? contentUri
                : Uri.parse(contentUri + "?hub_id=" + hubId);
        return queryEntityById(entityClass, uri, resolver, entityId);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T queryEntityById(Class<T> entityClass, Uri contentUri,
                                        ContentResolver resolver, String entityId) {
        T entity = null;
        // Rows are matched on the _id column, with the id bound as a selection argument.
        final String SELECTION = ID + " =? ";
        final String[] SELECTION_ARGS = {entityId};

        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri, null, SELECTION, SELECTION_ARGS, null);
            // Only the first matching row is read; no row or a null cursor leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                entity = createFromCursor(entityClass, cursor);
            }
        } finally {
            // Runs in finally, so the cursor is closed even when createFromCursor throws.
            AppUtils.closeCursor(cursor);
        }

        return entity;
    }
}
