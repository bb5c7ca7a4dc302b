/*
 * Removes characters from text meant for file names. Every path through filter drops characters in
 * one fixed range. Only sanitizeStrict also drops the punctuation in invalidChars. sanitizeInput
 * reads an EditText's current text.
 */
package com.evrinex.a360.utils;

import android.widget.EditText;

public final class FileNameSanitizer {
    
    private final static String invalidChars = String.valueOf(new char[] { 
            '/', '^', '<', '>', '[', ']', '|', '?', '*', '$', '\\', ':', ';', '+', '"'
    });

    
	public static String sanitizeInput(final EditText et) {
		return filter(et.getText().toString(), false);
	}

    public static String sanitize(final String filename) {
        return filter(filename, false);
    }

	private static String filter(String string, boolean hasToBeFiltered) {
	    final StringBuffer sb = new StringBuffer();

		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);

			// drops characters from U+D7A4 to U+F7FF (surrogates and most of the private use area)
			boolean filtered = !(ch > '\ud7a3' && ch < '\uf800');
			
			if (hasToBeFiltered) {
			    // The string is searched one character at a time, so sanitizeStrict("a/b:c")
			    // returns "abc" while sanitize returns "a/b:c" unchanged.
			    filtered = filtered && !invalidChars.contains(String.valueOf(ch));
			}
			
			if (filtered) {
				sb.append(ch);
			}

		}
		return sb.toString();
	}

    public static String sanitizeStrict(final String string) {
        return filter(string, true);
    }
}
