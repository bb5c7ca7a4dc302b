/*
 * The error form carries a code and message; the success form leaves code 0 and message null.
 */
package com.evrinex.helpers.util;

public final class ManifestResult {
	public int code;
	public String message;
	public ManifestData manifest;

	public ManifestResult(int inCode, String inMessage) {
		this.code = inCode;
		this.message = inMessage;
	}

	public ManifestResult(ManifestData inManifest) {
		this.manifest = inManifest;
	}
}
