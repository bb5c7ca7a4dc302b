/*
 * A final class that declares no fields or methods.
 */
package com.evrinex.helpers.view.util;

public final class FontUtils {
}
