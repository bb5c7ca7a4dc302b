/*
 * Holds a sheet's guid and title, both set by the constructor. Its type and extension set stay
 * null until they are assigned.
 */
package com.evrinex.lmv.bridge.model;

import java.util.Set;

public class Sheet
{
    public String guid;
    public String title;
    public Sheet.Types type;
    public Set<Sheet.Extensions> extensionsSet;

    public Sheet(String guid, String title)
    {
        this.guid = guid;
        this.title = title;
    }

    public enum Types
    {
        MODEL_2D, MODEL_3D
    }

    public enum Extensions
    {
        ANIMATION
    }
}
