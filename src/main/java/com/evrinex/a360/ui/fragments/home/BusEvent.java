/*
 * Generic serializable base for home bus events, holding one immutable value.
 */
package com.evrinex.a360.ui.fragments.home;

import java.io.Serializable;

public abstract class BusEvent<A> implements Serializable {
    public final A value;

    public BusEvent(A value) {
        this.value = value;
    }
}
