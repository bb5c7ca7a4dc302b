/*
 * Reports and changes the hidden state of a part by id. setHidden takes only the id, so the call
 * carries no target state.
 */
package com.evrinex.a360.ui.activities.viewer;

public interface PartVisibilityController {
    boolean isHidden(long partId);

    void setHidden(long partId);
}
