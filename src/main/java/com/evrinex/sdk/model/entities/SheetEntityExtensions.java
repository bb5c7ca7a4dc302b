/*
 * Serializable flag record whose two booleans stay false when the JSON omits them.
 */
package com.evrinex.sdk.model.entities;

import java.io.Serializable;

/**
 * What kind of content a sheet holds beyond its format, from the sheet's "extensions" JSON.
 */
public class SheetEntityExtensions implements Serializable {

    private static final long serialVersionUID = 6521640387913305842L;

    public boolean isCam360;
    public boolean isFusion360Animation;
}
