/*
 * getErrorToUser is meant for display to the user, and getErrorToDebug for debugging.
 */
package com.evrinex.helpers.model.interfaces;

/**
 * A server answer: whether it succeeded and its error texts.
 */
public interface BaseResponseInterface {
    boolean isSuccess();

    String getErrorToUser();

    String getErrorToDebug();
}
