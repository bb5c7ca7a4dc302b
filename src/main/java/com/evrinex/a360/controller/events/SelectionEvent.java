/*
 * Carries a selection as an int type with parallel name and id arrays. The arrays are stored by
 * reference, not copied.
 */
package com.evrinex.a360.controller.events;

import java.io.Serializable;

public final class SelectionEvent implements Serializable {
    public int[] ids;
    public String[] names;
    public int type;

    public SelectionEvent(int type, String[] names, int[] ids) {
        this.type = type;
        this.names = names;
        this.ids = ids;
    }
}
