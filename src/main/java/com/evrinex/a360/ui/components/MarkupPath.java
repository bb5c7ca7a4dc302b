/*
 * Keeps a Path's shape across Java serialization by recording every moveTo, lineTo, quadTo and
 * close in steps before passing it on to Path. Path is not Serializable, so reading back starts
 * from an empty path made by Path's no-argument constructor; defaultReadObject restores steps and
 * readObject replays them in order. Only these four kinds of call are recorded.
 */
package com.evrinex.a360.ui.components;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that survives serialization, so the markup's drawing actions can be kept in a Bundle.
 * It records the moves, lines, curves and closes made on it and replays them when read back.
 */
public class MarkupPath extends Path implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kinds are floats so each step fits one float array with its coordinates, e.g. lineTo(4, 7)
     * gives {1, 4, 7}.
     */
    private static final float MOVE = 0;
    private static final float LINE = 1;
    private static final float QUAD = 2;
    private static final float CLOSE = 3;

    /**
     * Each step: its kind, then its coordinates.
     */
    private final ArrayList<float[]> steps = new ArrayList<>();

    @Override
    public void moveTo(final float x, final float y) {
        steps.add(new float[]{MOVE, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(final float x, final float y) {
        steps.add(new float[]{LINE, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(final float x1, final float y1, final float x2, final float y2) {
        steps.add(new float[]{QUAD, x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void close() {
        steps.add(new float[]{CLOSE});
        super.close();
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (final float[] step : steps) {
            if (step[0] == MOVE) {
                // Calls super directly so replayed steps are not recorded again, which would
                // double the list.
                super.moveTo(step[1], step[2]);
            } else if (step[0] == LINE) {
                super.lineTo(step[1], step[2]);
            } else if (step[0] == QUAD) {
                super.quadTo(step[1], step[2], step[3], step[4]);
            } else {
                super.close();
            }
        }
    }
}
