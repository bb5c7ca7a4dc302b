/*
 * Plain holder of a public index and an int array, with no behavior.
 */
package com.evrinex.helpers.imageloader;

public final class FrameList {
    public int index;

    public int[] values;
}
