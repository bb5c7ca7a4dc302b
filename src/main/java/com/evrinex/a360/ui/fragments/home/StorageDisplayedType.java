/*
 * The only kind of StorageDisplayedEvent, posted by HomeBus.
 */
package com.evrinex.a360.ui.fragments.home;

public enum StorageDisplayedType {
    NotifyStorageScreenDisplayed
}
