/*
 * Provides the single Otto bus named "CommentsBus", on which the comment, markup, reply, sheet and
 * image events here are posted.
 */
package com.evrinex.a360.controller.events;

import com.squareup.otto.Bus;

public final class CommentsBus extends Bus
{
    /**
     * Package-private, so the event classes in this package post through it directly; the static
     * block fills it before any use.
     */
    static CommentsBus instance = null;

    static {
        CommentsBus.instance = new CommentsBus();
    }

    private CommentsBus() {
        super("CommentsBus");
    }

    public static CommentsBus getInstance() {
        return CommentsBus.instance;
    }
}
