package com.evrinex.sdk.model.entities;

/**
 * Plain pair of key and value strings.
 */
public class SheetEntity$Property {
    public String key;
    public String value;
}
