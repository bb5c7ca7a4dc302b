/*
 * A serializable single property made of a category, a key and a value, equal to another only when
 * all three fields are equal.
 */
package com.evrinex.lmv.model;

import java.io.Serializable;

public class PartPropertyData implements Serializable {

    // category, key and value
    public String c;
    public String k;
    public Object v;

    public PartPropertyData() {
    }

    public PartPropertyData(String category, String key, Object value) {
        this.c = category;
        this.k = key;
        this.v = value;
    }

    @Override
    public boolean equals(final Object o) {
        // The values are compared with the value type's own equals, so Integer 1 and Long 1 are
        // not equal.
        return (o != null
                && o instanceof PartPropertyData
                && c.equals(((PartPropertyData) o).c)
                && k.equals(((PartPropertyData) o).k)
                && v.equals(((PartPropertyData) o).v));
    }
}
