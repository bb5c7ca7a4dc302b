/*
 * Carries one final value, the enum that tells subscribers which event occurred.
 */
package com.evrinex.a360.controller.events;

import java.io.Serializable;

public abstract class BaseEvent<A> implements Serializable {
    public final A value;

    public BaseEvent(A value) {
        this.value = value;
    }
}
