package com.evrinex.sdk.model.entities;

import java.io.Serializable;

public class SheetEntity$Views implements Serializable {

    private static final long serialVersionUID = 456148975808108053L;
    /**
     * Boxed, so an absent coordinate stays null instead of 0.
     */
    public Long x;
    public Long y;
    public Long width;
    public Long height;
    public String title;

}
