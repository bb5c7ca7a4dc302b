package com.evrinex.a360.utils;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextViewUtils {
    
	public static void clearEllipsis(TextView textView) {
		textView.setEllipsize(null);
		textView.setMaxLines(Integer.MAX_VALUE);
	}

	/**
	 * Set text with the provided string and scale its size according to its
	 * length.
	 * 
	 * @param txtView
	 *            TextView which displays text
	 * @param value
	 *            String value to set
	 * @param threshold
	 *            Threshold value for the length
	 * @param defSize
	 *            Default text size, used when the length does not exceed the threshold
	 */
	public static void setScaledText(final TextView txtView, final String value, final int threshold,
	        final float defSize) {
		float resultSize = defSize;

		// The scaled size starts from 12 and does not use defSize. For example, threshold 20 with
		// a length of 30 gives 20 * 12 / 30 = 8sp.
		if (value.length() > threshold) {
			// scaled down from 12sp in proportion to the excess length
			resultSize = threshold * 12.0F / value.length(); 
		}
		
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resultSize);

		txtView.setText(value);
	}
}
