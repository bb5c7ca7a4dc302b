package com.evrinex.helpers.imageloader;

/**
 * Encapsulates a target that can perform animation in some way or another.
 */
public interface AnimationTarget {

}
