/*
 * Adds the shared link's url, note and thumbnail, which exist only in the content JSON.
 */
package com.evrinex.sdk.model.entities.activity;

/**
 * A link shared in a project.
 */
public class LinkAct extends ActivityEntity {

    public String url;
    public String note;
    public String thumbnail;

    @Override
    public String getEntityType() {
        return "1";
    }
}
