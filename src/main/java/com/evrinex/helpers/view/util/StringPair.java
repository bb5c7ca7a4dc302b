package com.evrinex.helpers.view.util;

import android.util.Pair;

import java.io.Serializable;

/**
 * <p>
 *    Serializable container class to save Pair&lt;String, String&gt; objects.
 * </p>
 */
public final class StringPair extends Pair<String, String> implements Serializable {

    /**
     * Both values are stored as given in Pair's first and second fields.
     */
    public StringPair(String first, String second) {
        super(first, second);
    }

}
