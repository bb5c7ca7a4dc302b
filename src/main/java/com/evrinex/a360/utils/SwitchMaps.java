/*
 * Declares an empty final class with no members or behavior.
 */
package com.evrinex.a360.utils;

public final class SwitchMaps {

}
