/*
 * Ties each measuring tool to the viewer tool it selects, the button id that picks it, the title
 * shown in its toast and the analytics string that tags its events. MeasureFragment finds the
 * tapped tool by comparing view ids with buttonId, so each buttonId must be distinct.
 */
package com.evrinex.a360.ui.fragments.measure;

import com.evrinex.a360.R;
import com.evrinex.lmv.ui.fragments.LmvFragment;

enum MeasureTool {
    Distance(LmvFragment.ViewerToolEnum.TOOL_MEASURE_POINT_TO_POINT, R.id.measure_tool_distance, R.string.measure_tool_distance, R.string.analytics_value_measure_target_distance),
    Area(LmvFragment.ViewerToolEnum.TOOL_MEASURE_AREA, R.id.measure_tool_area, R.string.measure_tool_area, R.string.analytics_value_measure_target_area),
    Angle(LmvFragment.ViewerToolEnum.TOOL_MEASURE_ANGLE, R.id.measure_tool_angle, R.string.measure_tool_angle, R.string.analytics_value_measure_target_angle);
    
    int analyticsTargetResId;
    int buttonId;
    int titleResId;
    LmvFragment.ViewerToolEnum viewerTool;

    private MeasureTool(LmvFragment.ViewerToolEnum viewerTool, int buttonId, int titleResId, int analyticsTargetResId) {
        this.viewerTool = viewerTool;
        this.buttonId = buttonId;
        this.titleResId = titleResId;
        this.analyticsTargetResId = analyticsTargetResId;
    }
}
