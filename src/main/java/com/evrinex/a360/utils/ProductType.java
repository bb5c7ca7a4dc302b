package com.evrinex.a360.utils;

/**
 * Product types that the app supports
 */
public enum ProductType {
    /**
     * name() and valueOf() use these exact spellings, so renaming changes those strings.
     */
    A360,
    Fusion,
    BIM360
}
