/*
 * Carries one final typed value; SnackbarEvent builds on it.
 */
package com.evrinex.a360.controller.events;

import java.io.Serializable;

public abstract class ValueEvent<A> implements Serializable {
    public final A value;

    public ValueEvent(A value) {
        this.value = value;
    }
}
