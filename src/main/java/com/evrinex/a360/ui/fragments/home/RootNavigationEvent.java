/*
 * Bus event whose value is always null, because its only constructor passes null.
 */
package com.evrinex.a360.ui.fragments.home;

public final class RootNavigationEvent extends BusEvent<ProjectNavigation> {
    protected RootNavigationEvent() {
        super(null);
    }
}
