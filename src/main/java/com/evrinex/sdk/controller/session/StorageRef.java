package com.evrinex.sdk.controller.session;

import java.io.Serializable;

/**
 * Serializable reference to a storage by numeric id and type.
 */
public final class StorageRef implements Serializable {

    public long storageId;
    public int storageType;
    /** how many times, refreshIntervalMs apart, a partly translated model is checked again */
    public int maxRefreshCount;
    public long refreshIntervalMs;

}
