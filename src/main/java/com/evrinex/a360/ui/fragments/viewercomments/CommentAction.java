/*
 * Lists the actions offered on a comment; each holds the string resource for its label.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import com.evrinex.a360.R;

enum CommentAction {
    Delete(R.string.delete);

    final int deleteLabelRes;

    CommentAction(int deleteLabelRes) {
        this.deleteLabelRes = deleteLabelRes;
    }
}
