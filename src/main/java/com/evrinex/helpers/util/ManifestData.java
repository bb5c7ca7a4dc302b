/*
 * Holds the matched manifest assets and the base path their relative paths resolve against.
 */
package com.evrinex.helpers.util;

public final class ManifestData {
	public BatchValidator entries;
	public String basePath;
}
