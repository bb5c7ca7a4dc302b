/*
 * Holds one shared Otto bus for selection events. postSelection wraps the type, names and ids in a
 * SelectionEvent and posts it on that bus.
 */
package com.evrinex.a360.controller.events;

import com.squareup.otto.Bus;

public final class SelectionBus extends Bus
{
    private static SelectionBus instance = new SelectionBus();

    public static SelectionBus getInstance()
    {
        return instance;
    }

    public static void postSelection(int type, String[] names, int[] ids) {
        instance.post(new SelectionEvent(type, names, ids));
    }
}
