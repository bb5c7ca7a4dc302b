/*
 * Holds a section name and its categories of ordered key-value properties.
 */
package com.evrinex.a360.ui.fragments.partproperties;

import java.util.LinkedHashMap;

public final class PropertiesSection {
    public String name;

    public LinkedHashMap<String,LinkedHashMap<String,String>> categories;
}
