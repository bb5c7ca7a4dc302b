package com.evrinex.a360.ui.activities.markup;

/**
 * Executed when an user enters text
 */
public interface TextEntryListener {

	/**
	 * @param text The entered text.
	 */
	public void onTextEntered(String text);
}
