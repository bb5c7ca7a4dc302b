/*
 * Response for opening a public link: the file info and a manifest. The manifest holds the sheets,
 * the raw messages and the auth headers. Its header setter keeps the raw JSON and also parses it
 * into the name-to-value map that getHeaders returns.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FileEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class OpenPublicLinkResponse extends BaseResponse implements Serializable {
	
	@JsonProperty("file_info")
	public FileEntity fileInfo;
	
	@JsonProperty("manifest")
	public PublicLinkManifest manifest;
	
	public static class PublicLinkManifest implements Serializable {

		public BaseApiEntitiesList<SheetEntity> sheets;
		
		@JsonIgnore
	    public String messagesRaw;
		
		public String authHeaders;
		
		public HashMap<String, String> authHeadersList;
		
		@JsonSetter("headers")
		public void setHeadersJson(JsonNode headers) {
			if (headers != null) {
				// If parsing throws, the stack trace is printed and authHeadersList keeps its
				// previous value, which is null if it was never set. For duplicate names the last
				// value wins.
				try {
					authHeaders = headers.toString();
					ArrayList<ManifestHeader> listHeaders = AppUtils.fromJsonList(authHeaders, ManifestHeader.class);
					authHeadersList = new HashMap<String, String>();
				    for (ManifestHeader header : listHeaders) {
						authHeadersList.put(header.name, header.value);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		@JsonSetter("messages")
		public void setMessageRaw(JsonNode messageRaw){
			if (messageRaw != null) {
				this.messagesRaw = messageRaw.toString();
			}
		}
	}
	
	/**
	 * Returns null when there is no manifest or no headers were parsed.
	 */
	public HashMap<String, String> getHeaders() {
		if (manifest != null) {
			return manifest.authHeadersList;
		}
		return null;
	}
}
