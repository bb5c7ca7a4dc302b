package com.evrinex.a360.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This editText keeps the selection before the last dot, excluding the suffix.
 *
 */
public class NoSuffixSelectionEditText extends EditText {


    /**
     * Fixed by the first text set after construction: true only when that text contains a dot.
     */
    private boolean selectionLimited;
    /**
     * Both flags are still false while the superclass constructor runs, so any text it sets is not
     * counted; resetState then makes the next setText the deciding one.
     */
    private boolean awaitingInitialText;

    public NoSuffixSelectionEditText(Context context) {
        super(context);
        resetState();
    }

    public NoSuffixSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    private void resetState() {
        awaitingInitialText = true;
        selectionLimited = true;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        final Editable editable = getText();
        if (selectionLimited && (editable != null)) {
            String text = editable.toString();
            // Example: in "plan.final.dwg" the last dot is at 10, so a cursor at 14 moves to 10,
            // before the suffix.
            if (text.contains(".")) {
                int lastDot = text.lastIndexOf(".");
                selStart = Math.min(lastDot, selStart);
                selEnd = Math.min(lastDot, selEnd);
            }
        }
        super.onSelectionChanged(selStart, selEnd);
        // Applies the clamped range to the text itself, not just to the superclass notification.
        setSelection(selStart, selEnd);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (awaitingInitialText && (text != null)) {
            String textString = text.toString();
            if (textString != null) {
                awaitingInitialText = false;
                selectionLimited = textString.contains(".");
            }
        }
        super.setText(text, type);
    }
}
