/*
 * A single callback with no arguments, named refresh.
 */
package com.evrinex.a360.ui.activities.viewer;

public interface ViewerRefreshListener {
    public void refresh();
}
