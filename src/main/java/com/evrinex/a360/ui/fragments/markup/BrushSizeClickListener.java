/*
 * Handles a tap on a brush size row. It hides the second child of the previously selected row,
 * shows that child on the tapped row and stores the row in the fragment's toolBar field. It then
 * reports the colour id and the size name at this listener's index, taken from parallel arrays,
 * and updates the brush indicator.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;
import android.widget.LinearLayout;

import com.evrinex.helpers.util.AppUtils;

final class BrushSizeClickListener implements View.OnClickListener {
    private final int[] colorIds;
    private final int index;
    private final MarkupFragmentBase fragment;

    BrushSizeClickListener(MarkupFragmentBase fragment, int[] colorIds, int index) {
        this.fragment = fragment;
        this.colorIds = colorIds;
        this.index = index;
    }

    @Override
    public void onClick(final View view) {
        if (fragment.toolBar != null)
            AppUtils.hide((fragment.toolBar).getChildAt(1));
        
        fragment.toolBar = (LinearLayout) view;
        AppUtils.show(fragment.toolBar.getChildAt(1));
        fragment.onBrushColorChanged(colorIds[index], fragment.brushSizeNames[index]);
        fragment.updateBrushIndicatorSize(index);
    }
}
