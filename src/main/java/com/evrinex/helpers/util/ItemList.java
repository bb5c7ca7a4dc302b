/*
 * Jackson-bound wrapper holding a list of Item entries; unknown JSON fields are ignored.
 */
package com.evrinex.helpers.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemList {
    public ArrayList<Item> items;
}
