/*
 * Bus event carrying only the requested view mode.
 */
package com.evrinex.a360.ui.fragments.home;

public final class ViewModeEvent extends BusEvent<ViewMode> {

    public ViewModeEvent(ViewMode viewType) {
        super(viewType);
    }

}
