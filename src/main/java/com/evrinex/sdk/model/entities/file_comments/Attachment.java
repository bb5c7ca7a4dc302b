/*
 * Serializable holder for one comment attachment, keeping only its url as a public string.
 */
package com.evrinex.sdk.model.entities.file_comments;

import java.io.Serializable;

/**
 * A file attached to a comment (such as a markup snapshot), reached through its url.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = -6012584101286683745L;

    public String url;
}
