/*
 * List of entities that can be filled from a cursor, turned into ContentValues rows sharing one
 * last_update time, or parsed from JSON with Jackson.
 */
package com.evrinex.helpers.model.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrinex.helpers.model.entities.BaseEntity.COLUMNS;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hold lists of API entities
 * 
 */

public class BaseApiEntitiesList<T extends BaseEntity> extends ArrayList<T>
		implements Serializable {

	private static final long serialVersionUID = 7599750340345469279L;

	/**
	 * The cursor must already sit on its first row: the do-while converts the current row before
	 * moving on, and createFromCursor throws on a null or empty cursor. The cursor is closed once
	 * the rows run out.
	 */
	public static <T extends BaseEntity> ArrayList<T> fillFromCursor(
			final Class<T> clazz, final Cursor cursor) {
		final ArrayList<T> list = new ArrayList<T>();
		do {
			T entity = BaseEntity.createFromCursor(clazz, cursor);
			list.add(entity);
		} while (cursor.moveToNext());

		cursor.close();
		return list;
	}

	public static long getContentValueLastUpdate(final ContentValues[] list) {
		// Reads last_update from the first row and parses it as a long; a null or empty array
		// gives -1.
		return (list != null && list.length > 0) ? Long.parseLong(list[0]
				.getAsString(COLUMNS.LAST_UPDATE)) : -1;
	}

	public ContentValues[] toContentValues() {
		final ContentValues[] result = new ContentValues[size()];

		// One timestamp for the whole batch, so every row gets the same last_update.
		final long time = System.currentTimeMillis();
		int count = 0;
		for (final T t : this) {
			result[count] = t.toContentValues(time);
			count++;
		}
		return result;
	}

	public static <T extends BaseEntity>  BaseApiEntitiesList<T>  jsonToEntitiesList(String json, TypeReference<BaseApiEntitiesList<T>> type){
		// Stays null when parsing fails; the exception is only printed.
		BaseApiEntitiesList<T> list = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			list = mapper.readValue(json, type);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
