/*
 * DatabaseHelper.sqlType gives INTEGER columns to fields whose type implements this interface.
 */
package com.evrinex.helpers.model.interfaces;

/**
 * A field type stored as an int column: getValue gives the column value, toEnum reads it back.
 */
public interface EntityFieldEnumInterface {
    Integer getValue(Object value);

    Object toEnum(int value);
}
