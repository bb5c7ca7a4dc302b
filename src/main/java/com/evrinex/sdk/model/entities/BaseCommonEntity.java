package com.evrinex.sdk.model.entities;

import com.evrinex.helpers.model.db.DbBinder;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Base for named, typed entities whose thumbnail arrives as a JSON object and is stored in the
 * database as its raw JSON text.
 */
public abstract class BaseCommonEntity extends BaseNovaModel implements Serializable {

    private static final long serialVersionUID = 1420148131163828281L;

    @DbBinder(dbName = BaseCommonEntity$COLUMNS.NAME)
    public String name;

    @DbBinder(dbName = BaseCommonEntity$COLUMNS.TYPE)
    public Integer type;

    @DbBinder(dbName = BaseCommonEntity$COLUMNS.THUMBNAIL)
    @JsonIgnore
    public String thumbnailJson;

    @JsonIgnore
    public DownloadFileData thumbnailData;

    @JsonIgnore
    public String thumbnail;


    /**
     * Parses thumbnailJson into thumbnailData and copies its url into thumbnail. A parse failure
     * is printed and leaves both fields as they were.
     */
    private void setThumbnailData() {
        if (thumbnailJson != null) {
            try {
                thumbnailData = AppUtils.fromJson(thumbnailJson, DownloadFileData.class);
                // set thumbnail
                if (thumbnailData != null) {
                    thumbnail = thumbnailData.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses lazily because a row read from the database has only thumbnailJson set. The first
     * call fills thumbnailData and thumbnail.
     */
    public String getThumbnail() {
        if (thumbnailJson != null && thumbnailData == null) {
            setThumbnailData();
        }
        return thumbnail;
    }

    /**
     * Written out under "thumbnail", the same key that setThumbnailJson reads.
     */
    @JsonProperty("thumbnail")
    public DownloadFileData getThumbnailData() {
        getThumbnail();
        return thumbnailData;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Keeps the incoming object as text for the column and parses it at once. A null node leaves
     * all three fields untouched.
     */
    @JsonSetter("thumbnail")
    public void setThumbnailJson(JsonNode thumbnailNode) {
        if (thumbnailNode != null) {
            this.thumbnailJson = thumbnailNode.toString();
            setThumbnailData();
        }
    }
}
