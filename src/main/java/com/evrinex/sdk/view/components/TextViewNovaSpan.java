/*
 * TextView that adds setTextSpannable; its three constructors only pass through, so it inflates
 * from layouts like any TextView.
 */
package com.evrinex.sdk.view.components;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for message text: the links in the message become clickable spans.
 */
public class TextViewNovaSpan extends TextView {

    public TextViewNovaSpan(final Context context) {
        super(context);
    }

    public TextViewNovaSpan(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNovaSpan(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextSpannable(final String text) {
        setText(text);
        // Linkify scans the text set just before, so it must come after setText. Only web urls and
        // email addresses become links.
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }
}
