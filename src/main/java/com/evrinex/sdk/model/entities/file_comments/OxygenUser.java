/*
 * Serializable author data for a file comment: two public strings, name and avatar, either
 * possibly null.
 */
package com.evrinex.sdk.model.entities.file_comments;

import java.io.Serializable;

/**
 * The author of a file comment: the name and avatar shown with it.
 */
public class OxygenUser implements Serializable {

    private static final long serialVersionUID = 3818405402779618264L;

    public String name;
    public String avatar;
}
