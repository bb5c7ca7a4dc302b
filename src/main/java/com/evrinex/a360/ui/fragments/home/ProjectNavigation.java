/*
 * Kind of value a RootNavigationEvent carries.
 */
package com.evrinex.a360.ui.fragments.home;

public enum ProjectNavigation {
    NavigateToProjectScreen
}
