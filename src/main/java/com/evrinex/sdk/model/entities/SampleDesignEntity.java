/*
 * Describes one sample design file: its local file name, label, remote URL, thumbnail and display
 * flags, filled either by Jackson from JSON or by the constructor. Besides plain getters, it
 * provides a file name with its extension removed and a short text form built from the label and
 * file name.
 */
package com.evrinex.sdk.model.entities;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SampleDesignEntity implements Serializable {

    private static final String TAG = SampleDesignEntity.class.getSimpleName();

    private static final long serialVersionUID = -2036719702183349617L;

    @JsonProperty("local_filename")
    public String mLocalFilename;
    @JsonProperty("label")
    public String mLabel;
    @JsonProperty("remote_url")
    public String mRemoteUrl;
    @JsonProperty("thumbnail")
    public String thumbnail;
    @JsonProperty("show_embedded")
    public boolean mShowEmbedded;
    @JsonProperty("is_2d")
    public boolean mIs2d;

    /**
     * Excluded from JSON, so it is set only through the constructor and is false on instances
     * Jackson builds.
     */
    @JsonIgnore
    public boolean mIsAEC;

    public SampleDesignEntity() {
    }

    /**
     * mIs2d is not set here and stays false; only JSON supplies it.
     */
    public SampleDesignEntity(String filename, String label, String remoteUrl, String thumbnail,
            boolean allowEmbedded, boolean aec) {
        mLocalFilename = filename;
        mLabel = label;
        mRemoteUrl = remoteUrl;
        this.thumbnail = thumbnail;

        mShowEmbedded = allowEmbedded;
        this.mIsAEC = aec;
    }

    /**
     * Returns the text before the last dot, or "" for a null or empty name: "house.rvt" gives
     * "house", and "a.tar.gz" gives "a.tar".
     */
    public String getAnalyticsFilename() {
        String analyticsFilename;
        if (mLocalFilename == null || TextUtils.isEmpty(mLocalFilename)) {
            analyticsFilename = "";
        } else {
            int pointIndex = mLocalFilename.lastIndexOf('.');
            // A name without a dot, or one whose only dot comes first, such as ".hidden", is
            // returned whole rather than as an empty string.
            if (pointIndex <= 0) {
                pointIndex = mLocalFilename.length();
            }

            analyticsFilename = mLocalFilename.substring(0, pointIndex);
        }

        return analyticsFilename;
    }

    public String getFilename() {
        return mLocalFilename;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLink() {
        return mRemoteUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean is2d() {
        return mIs2d;
    }

    public boolean isAEC() {
        return mIsAEC;
    }

    public boolean shouldShowEmbedded() {
        return mShowEmbedded;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[SampleDesignEntity] ");
        sb.append(getLabel());
        sb.append(" - ");
        sb.append(getFilename());
        return sb.toString();
    }
}
