/*
 * Handles a tap on a brush colour swatch. It moves the white highlight stroke from the previously
 * selected swatch to the tapped one, then passes this listener's colour and size to the markup
 * fragment and closes the brush popup. The fragment's colorPanel field holds the selected swatch
 * between taps.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.evrinex.a360.R;

final class BrushColorClickListener implements View.OnClickListener {
    private final int color;
    private final int size;
    private final MarkupFragmentBase fragment;

    BrushColorClickListener(MarkupFragmentBase fragment, int color, int size) {
        this.fragment = fragment;
        this.color = color;
        this.size = size;
   }

    @Override
    public void onClick(final View view) {
        // The previous swatch's outer ring gets a transparent stroke of the same width, so only
        // one swatch looks selected; on the first pick there is nothing to clear.
        if (fragment.colorPanel != null) {
            LayerDrawable layers = (LayerDrawable)fragment.colorPanel.getBackground();
            GradientDrawable outerRect = (GradientDrawable)layers.findDrawableByLayerId(R.id.double_rounded_square_outter);
            outerRect.setStroke((int)fragment.getResources().getDimension(R.dimen.markup_brush_stroke_width), fragment.getResources().getColor(android.R.color.transparent));
        }

        fragment.colorPanel = view;
        LayerDrawable layers = (LayerDrawable)fragment.colorPanel.getBackground();
        GradientDrawable outerRect = (GradientDrawable)layers.findDrawableByLayerId(R.id.double_rounded_square_outter);
        outerRect.setStroke((int)fragment.getResources().getDimension(R.dimen.markup_brush_stroke_width), fragment.getResources().getColor(android.R.color.white));
        
        // brushColor is assigned after this callback, so during onBrushColorChanged the field
        // still holds the previous colour.
        fragment.onBrushColorChanged(color, size);
        fragment.brushColor = color;
        fragment.hideBrushDialog();
    }
}
