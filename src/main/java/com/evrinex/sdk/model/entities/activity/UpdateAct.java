/*
 * Adds no fields of its own beyond those of ActivityEntity.
 */
package com.evrinex.sdk.model.entities.activity;

/**
 * A status update in a project.
 */
public class UpdateAct extends ActivityEntity {

    @Override
    public String getEntityType() {
        return "4";
    }
}
