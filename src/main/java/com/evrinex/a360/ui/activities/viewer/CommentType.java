/*
 * Lists the four comment kinds. Each kind is tied to a string resource id through its final field
 * stringResId, which the private constructor sets once.
 */
package com.evrinex.a360.ui.activities.viewer;

import com.evrinex.a360.R;

enum CommentType {
    Textual(R.string.analytics_value_comment_type_textual),
    Point(R.string.analytics_value_comment_type_point),
    Object(R.string.analytics_value_comment_type_object),
    Markup(R.string.analytics_value_comment_type_markup),
    ;

    /**
     * Holds a resource id, not text, so callers must resolve it through Android resources before
     * showing it.
     */
    public final int stringResId;

    private CommentType(final int stringResId_) {
        this.stringResId = stringResId_;
    }

}
