/*
 * Key/value pair bound by Jackson; unknown JSON fields are ignored.
 */
package com.evrinex.helpers.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Item {
    public String key;
    public String value;
}
