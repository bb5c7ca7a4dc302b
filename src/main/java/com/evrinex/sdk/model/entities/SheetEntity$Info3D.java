package com.evrinex.sdk.model.entities;

import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * 3D sheet info; only nodes_url is mapped to a field.
 */
public class SheetEntity$Info3D implements Serializable{

    private static final long serialVersionUID = -3256378081421604956L;
    public static final String NODES_URL = "nodes_url";
    @JsonIgnore
    public DownloadFileData nodesUrlDownloadData;

    /**
     * Writes the parsed object back under nodes_url, matching the setter's key.
     */
    @JsonProperty(NODES_URL)
    public DownloadFileData getNodesUrl() {
        return nodesUrlDownloadData;
    }

    /**
     * An absent node leaves nodesUrlDownloadData unchanged. fromJsonSafe needs no IOException
     * handling here.
     */
    @JsonSetter(NODES_URL)
    public void setNodesUrl(JsonNode nodesUrl) {
        String nodesUrlString = nodesUrl != null ? nodesUrl.toString() : null;

        if(nodesUrlString != null) {
            nodesUrlDownloadData = AppUtils.fromJsonSafe(nodesUrlString, DownloadFileData.class);
        }
    }

}
