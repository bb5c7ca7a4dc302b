package com.evrinex.sdk.model.entities;

/**
 * Pairs an item name with its visibility flag.
 */
public class SheetEntity$LayerObjectDisplayItem {
    public String itemName;
    public boolean itemVisibility;
}
