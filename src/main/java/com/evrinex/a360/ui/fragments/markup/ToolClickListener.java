/*
 * Picks a markup tool from the id of the tapped view. Every tool is deselected first, then the
 * matching tool is reported to the fragment. A view with any other id leaves all tools deselected,
 * and no tool change is reported.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.view.View;

import com.evrinex.a360.R;

final class ToolClickListener implements View.OnClickListener {

    private final MarkupFragmentBase fragment;

    ToolClickListener(MarkupFragmentBase fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.deselectAllTools();
        switch (view.getId()) {
            case R.id.markup_tools_freehand:
                fragment.onToolChanged(MarkupTool.FREEHAND);
                break;
            case R.id.markup_tools_arrow:
                fragment.onToolChanged(MarkupTool.ARROW);
                break;
            case R.id.markup_tools_rectangle:
                fragment.onToolChanged(MarkupTool.RECTANGLE);
                break;
            case R.id.markup_tools_text:
                fragment.onToolChanged(MarkupTool.TEXT);
                break;
            default:
                {
                    String tag = fragment.className;
                    break;
                }
        }
    }

}
