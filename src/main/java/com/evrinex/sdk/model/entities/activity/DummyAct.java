/*
 * Its code "99" matches no analytics case, and isClickable returns false for it.
 */
package com.evrinex.sdk.model.entities.activity;

/**
 * An entry of a kind this client does not show.
 */
public class DummyAct extends ActivityEntity {

    @Override
    public String getEntityType() {
        return "99";
    }
}
