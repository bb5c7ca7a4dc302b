/*
 * One item of a migration reply. old_id and new_id map to strings, and setActions keeps a non-null
 * actions node as its JSON text. actionsJson is ignored as a property, so only that setter fills
 * it.
 */
package com.evrinex.sdk.model.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * One migrated file: its id in the old storage, its new id and its new actions as raw JSON.
 */
public class MigrateFileItemResponse implements Serializable {

	@JsonProperty("old_id")
	public String oldId;

	@JsonProperty("new_id")
	public String newId;

	@JsonIgnore
	public String actionsJson;

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		if (actions != null) {
			this.actionsJson = actions.toString();
		}
	}
}
