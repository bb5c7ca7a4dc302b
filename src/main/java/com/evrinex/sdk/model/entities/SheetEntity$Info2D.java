package com.evrinex.sdk.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 2D sheet info, stored as JSON text in info_2d_as_json.
 */
public class SheetEntity$Info2D implements Serializable {

    private static final long serialVersionUID = 4110699735676188433L;
    public ArrayList<SheetEntity$Layers> layers;
    public ArrayList<SheetEntity$Views> views;

}
