/*
 * Lets a host switch single-comment mode and reload its comments.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

public interface CommentsHost {
    void setSingleCommentMode(boolean singleCommentMode);
    void reloadComments();
}
