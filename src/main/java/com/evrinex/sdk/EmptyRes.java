package com.evrinex.sdk;

/**
 * Declares a final class with no fields or methods, so it carries no resource identifiers.
 */
public final class EmptyRes {
}
