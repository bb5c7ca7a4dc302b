/*
 * Thumbnail description read by Jackson. width and height map straight from JSON, while the "url"
 * property arrives as an object. That object's JSON text is parsed into DownloadFileData, and its
 * url field is copied into url.
 */
package com.evrinex.sdk.model.entities;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class ThumbnailWithRefreshData implements Serializable {

    public ThumbnailWithRefreshData() {}

    private static final long serialVersionUID = 1677206876677786293L;
    @JsonIgnore
    public String url;
    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;

    @JsonIgnore
    public DownloadFileData urlData;

    /**
     * Parse failures are printed and swallowed, leaving url and urlData at their previous values;
     * a null parse result leaves url unchanged.
     */
    private void setThumbnailData(String dataNodeJsonString) {
        try {
            urlData = AppUtils.fromJson(dataNodeJsonString, DownloadFileData.class);
            if (urlData!=null) {
                url=urlData.url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @JsonSetter("url")
    public void setUrl(JsonNode urlDataNode) {
        if (urlDataNode != null) {
            setThumbnailData(urlDataNode.toString());
        }
    }
}
