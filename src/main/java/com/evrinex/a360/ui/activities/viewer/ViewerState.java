/*
 * Plain mutable holder of start and end times, loading and error flags, and analytics string
 * properties.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.support.v4.util.ArrayMap;

public final class ViewerState
{
    public long startTime;
    public long endTime;
    public boolean isLoading;
    public boolean isError;
    public ArrayMap<String, String> analyticsParams;

}
