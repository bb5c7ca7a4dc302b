/*
 * Adds the message body, kept only in the entry's content JSON.
 */
package com.evrinex.sdk.model.entities.activity;

/**
 * A message posted to a project.
 */
public class MessageAct extends ActivityEntity {

    public String body;

    @Override
    public String getEntityType() {
        return "0";
    }
}
