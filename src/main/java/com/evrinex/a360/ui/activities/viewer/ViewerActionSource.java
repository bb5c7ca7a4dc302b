/*
 * Names the four places a viewer action can start from, each mapped to an analytics string
 * resource id stored in stringResId.
 */
package com.evrinex.a360.ui.activities.viewer;

import com.evrinex.a360.R;

enum ViewerActionSource {
    Panel(R.string.analytics_value_source_panel),
    Button(R.string.analytics_value_source_button),
    NoComments(R.string.analytics_value_source_no_comments),
    ContextualMenu(R.string.analytics_value_source_contextual_menu);

    public final int stringResId;

    private ViewerActionSource(final int stringResId_) {
        this.stringResId = stringResId_;
    }
}
