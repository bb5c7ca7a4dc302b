/*
 * Adds no fields; an item bound with it has only the shared ActivityHolder views.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

public class BaseActivityHolder extends ActivityHolder {
}
