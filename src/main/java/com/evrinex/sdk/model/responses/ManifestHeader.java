/*
 * Serializable pair of public strings, name and value, either possibly null.
 */
package com.evrinex.sdk.model.responses;

import java.io.Serializable;

/**
 * A header the client sends when it downloads a model's files.
 */
public class ManifestHeader implements Serializable {

	public String name;
	public String value;
}
