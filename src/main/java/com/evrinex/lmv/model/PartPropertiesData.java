/*
 * Adds no members to ArrayList; it only gives a list of PartPropertyData its own type.
 */
package com.evrinex.lmv.model;

import java.util.ArrayList;

/**
 * The properties of one part, as stored in its properties column: a JSON array of
 * PartPropertyData.
 */
public class PartPropertiesData extends ArrayList<PartPropertyData> {
    private static final long serialVersionUID = 1L;
}
