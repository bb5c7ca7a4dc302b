package com.evrinex.sdk.model.entities;

import java.io.Serializable;

public class SheetEntity$LayerItem implements Serializable{

    public int layerID;
    public String displayItem;
    /**
     * Layers start visible until turned off.
     */
    public boolean isVisible = true;
}
