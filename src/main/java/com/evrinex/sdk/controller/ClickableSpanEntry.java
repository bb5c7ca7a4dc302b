/*
 * Pairs a piece of visible text with the span that ClickableTextBuilder attaches to it.
 */
package com.evrinex.sdk.controller;

import android.text.style.ClickableSpan;

public final class ClickableSpanEntry {
	String text;
	public ClickableSpan span;
}
