/*
 * Screens HomeFragment can navigate to; each one selects a child fragment to show.
 */
package com.evrinex.a360.ui.fragments.home;

public enum FolderNavigationType {
    NavigateToProjectScreen,
    NavigateToStorageScreen,
    NavigateToWikiScreen
}
