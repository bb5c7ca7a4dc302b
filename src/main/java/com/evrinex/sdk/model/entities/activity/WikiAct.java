package com.evrinex.sdk.model.entities.activity;

/**
 * A wiki page written in a project.
 */
public class WikiAct extends ActivityEntity {

    public String content;

    @Override
    public String getEntityType() {
        return "5";
    }
}
