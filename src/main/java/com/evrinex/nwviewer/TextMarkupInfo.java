/*
 * Carries a text redline position; promptUserForRedlineText reads only x and y.
 */
package com.evrinex.nwviewer;

public class TextMarkupInfo {
	public double x;
	public double y;
	public boolean make_visible;
	
	public TextMarkupInfo() {
		x = 0;
		y = 0;
		make_visible = true;
	}
}
