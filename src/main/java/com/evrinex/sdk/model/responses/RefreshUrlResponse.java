/*
 * Reply that keeps the download_file_data node only as text. The setter stores the node's toString
 * form in downloadFileDataRaw, which Jackson ignores as a property, so the field stays null unless
 * a non-null node arrives.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Fresh download data for an expired download url, kept as its raw JSON.
 */
public class RefreshUrlResponse extends BaseResponse {

	@JsonIgnore
	public String downloadFileDataRaw;

	@JsonSetter("download_file_data")
	public void setDownloadFileData(JsonNode downloadFileData) {
		if (downloadFileData != null) {
			this.downloadFileDataRaw = downloadFileData.toString();
		}
	}
}
