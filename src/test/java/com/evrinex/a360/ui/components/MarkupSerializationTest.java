/*
 * Checks that a MarkupPaint and a MarkupPath come back unchanged after going through a Bundle.
 * throughBundle puts the value into a Bundle, writes that Bundle to a Parcel and reads a new
 * Bundle back, so each object goes through the same Java serialization that saved instance state
 * uses. The test then compares the restored paint's color, stroke width, style, cap and text size
 * with the values set on it, and the restored path's bounds with the original's.
 */
package com.evrinex.a360.ui.components;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

/**
 * The markup keeps its drawing actions in the saved instance state, so their paint and path
 * must come back from a Bundle as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkupSerializationTest {

    private static Serializable throughBundle(final Serializable value) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("value", value);
        final Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The write leaves the position at the end of the data, so it must be rewound to 0 before
        // the Bundle is read back.
        parcel.setDataPosition(0);
        final Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader is set before the first get, so deserialization can resolve the Markup
        // classes from the test's loader.
        read.setClassLoader(MarkupSerializationTest.class.getClassLoader());
        parcel.recycle();
        return read.getSerializable("value");
    }

    @Test
    public void paintAndPathComeBackFromABundle() {
        final MarkupPaint paint = new MarkupPaint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(24f);
        final MarkupPath path = new MarkupPath();
        path.moveTo(10, 10);
        path.lineTo(50, 10);
        path.quadTo(60, 20, 50, 40);
        path.close();

        final MarkupPaint paintBack = (MarkupPaint) throughBundle(paint);
        final MarkupPath pathBack = (MarkupPath) throughBundle(path);

        assertEquals(Color.RED, paintBack.getColor());
        assertEquals(6f, paintBack.getStrokeWidth(), 0f);
        assertEquals(Paint.Style.STROKE, paintBack.getStyle());
        assertEquals(Paint.Cap.ROUND, paintBack.getStrokeCap());
        assertEquals(24f, paintBack.getTextSize(), 0f);
        final RectF bounds = new RectF();
        final RectF boundsBack = new RectF();
        // Two paths can't be compared directly, so their exact bounds (the true flag) stand in for
        // their geometry.
        path.computeBounds(bounds, true);
        pathBack.computeBounds(boundsBack, true);
        assertEquals(bounds, boundsBack);
    }
}
