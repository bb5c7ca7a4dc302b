/*
 * Collects HTML in text and link entries in links. build renders the HTML and attaches each
 * entry's span to a later match of that entry's trimmed text.
 */
package com.evrinex.sdk.controller;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;

import java.util.ArrayList;

public final class ClickableTextBuilder  {
	public StringBuilder text;
	public ArrayList<ClickableSpanEntry> links ;

	public ClickableTextBuilder() {
		text = new StringBuilder("");
		links = new ArrayList<ClickableSpanEntry>();
	}
	
	public final SpannableString build() {
		String innerText = text.toString();

		SpannableString ss = new SpannableString(Html.fromHtml(innerText));
		
		int offset = 0 ;
		for (ClickableSpanEntry clickableEntity : links) {
			String toLink = clickableEntity.text.trim();
			
			// Matching runs on the rendered text, not the HTML markup. After a miss, offset is -1,
			// which indexOf treats as 0, so the search for the next entry starts over from the
			// beginning.
			offset = ss.toString().indexOf(toLink, offset);
			if (offset == -1) {
				new StringBuilder("value : ").append(clickableEntity.text).append(" not found");
				continue;
			}
			
			
			ClickableSpan myClickableSpan = clickableEntity.span;
			ss.setSpan(myClickableSpan, ss.toString().indexOf(toLink, offset),
					ss.toString().indexOf(toLink, offset) + toLink.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The next search starts one character past this match's start. For example, two
			// entries "a" in "a b a" get spans at 0 and 4.
			offset++;
		}
		
		return ss;
	}

	public final ClickableTextBuilder append2(CharSequence text2) {
		text.append(text2);
		return this;

	}
	
	@Override
	public final String toString() {
		return build().toString();
	}
}
