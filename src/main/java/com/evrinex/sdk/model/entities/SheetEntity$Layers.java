package com.evrinex.sdk.model.entities;

import java.io.Serializable;

/**
 * Layer entry of Info2D: an id with a display title.
 */
public class SheetEntity$Layers implements Serializable {

    private static final long serialVersionUID = -5031635812921958609L;
    public String id;
    public String title;
}
