/*
 * Serializable type with no fields of its own; it declares only its serialVersionUID.
 */
package com.evrinex.sdk.model.entities.file_comments;

import java.io.Serializable;

/**
 * A section plane saved with a comment's view, as the viewer reports it.
 */
public class CutPlane implements Serializable {

    private static final long serialVersionUID = 2745164830722946001L;
}
