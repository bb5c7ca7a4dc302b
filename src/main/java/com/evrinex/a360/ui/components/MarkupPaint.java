/*
 * Keeps a Paint's drawing settings across Java serialization: writeObject writes them one by one
 * and readObject sets them again in the same order. Paint itself is not Serializable, so reading
 * back first runs Paint's no-argument constructor, and any setting not written, such as a shader
 * or typeface, comes back at its default.
 */
package com.evrinex.a360.ui.components;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Paint that survives serialization, so the markup's drawing actions can be kept in a Bundle.
 * The settings markup drawing uses (colour, stroke, style, caps, joins, text size and alignment,
 * anti-alias, dither) are written out and set again when read back.
 */
public class MarkupPaint extends Paint implements Serializable {
    private static final long serialVersionUID = 1L;

    public MarkupPaint() {
        super();
    }

    public MarkupPaint(final MarkupPaint paint) {
        super(paint);
    }

    /**
     * Enums are written by name, e.g. Style.STROKE as the string STROKE, so valueOf can map it
     * back.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeInt(getColor());
        out.writeFloat(getStrokeWidth());
        out.writeFloat(getTextSize());
        out.writeUTF(getStyle().name());
        out.writeUTF(getStrokeCap().name());
        out.writeUTF(getStrokeJoin().name());
        out.writeUTF(getTextAlign().name());
        out.writeBoolean(isAntiAlias());
        out.writeBoolean(isDither());
    }

    /**
     * Must read in exactly the order writeObject wrote; an unknown enum name makes valueOf throw
     * IllegalArgumentException.
     */
    private void readObject(final ObjectInputStream in) throws IOException {
        setColor(in.readInt());
        setStrokeWidth(in.readFloat());
        setTextSize(in.readFloat());
        setStyle(Style.valueOf(in.readUTF()));
        setStrokeCap(Cap.valueOf(in.readUTF()));
        setStrokeJoin(Join.valueOf(in.readUTF()));
        setTextAlign(Align.valueOf(in.readUTF()));
        setAntiAlias(in.readBoolean());
        setDither(in.readBoolean());
    }
}
