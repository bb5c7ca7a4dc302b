/*
 * Pairs a drawable resource id with a previewable flag. Both fields are public and mutable.
 */
package com.evrinex.a360.utils;

public final class IconResource {
	public int resId;
	public boolean previewable;
	
	public IconResource(int resId, boolean previewable) {
		super();
		this.resId = resId;
		this.previewable = previewable;
	}
	
}
