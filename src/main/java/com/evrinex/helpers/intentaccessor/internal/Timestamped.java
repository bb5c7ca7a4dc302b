/*
 * Exposes a timestamp as a long for the implementing object.
 */
package com.evrinex.helpers.intentaccessor.internal;

public interface Timestamped 
{
	public long getTimestamp();
}
