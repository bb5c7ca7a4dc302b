/*
 * Describes a file download: the HTTP method, the URL, the headers and the raw actions JSON.
 * getHeaders flattens the header list into a map. getRefreshAction parses the stored actions once
 * and caches them.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.NovaActions.NovaActionsEnum;
import com.evrinex.sdk.model.entities.NovaActions.NovaSingleAction;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFileData implements Serializable
{
	private static final long serialVersionUID = -2359134109176105083L;
	
	@JsonProperty("headers")
	public ArrayList<ManifestHeader> headers;
	public String method, url;
	
	@JsonIgnore
	public String actionsJson;
	
	private NovaActions mNovaActions;

	/**
	 * Skips null entries and entries with a null name or value. For duplicate names the later
	 * header wins. Returns an empty map, never null.
	 */
	public HashMap<String, String> getHeaders() {
		HashMap<String, String> listHeaders = new HashMap<String, String>();
		if (headers != null && headers.size() > 0) {
			for (ManifestHeader header : headers) {
				if (header != null && header.name != null && header.value != null) {
					listHeaders.put(header.name, header.value);
				}
			}
		}
		return listHeaders;
	}

	/**
	 * The parse is cached, so setting actionsJson after the first call does not change later
	 * results.
	 */
	@JsonIgnore
	public NovaSingleAction getRefreshAction() {
		if (mNovaActions == null) {
			mNovaActions = new NovaActions(actionsJson);
		}
		return mNovaActions.getActionByActionName(NovaActionsEnum.refresh);
	}

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		actionsJson =  actions.toString();
	}
}
