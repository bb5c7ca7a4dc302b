/*
 * Declares the actions a context menu can trigger. Some act on the current selection or active
 * layer with no id; others take the layer or part id that ContextMenuBuilder received in showMenu.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * Interface for implementing handlers for context menu actions.
 */
public interface ContextMenuCallback {

    void onIsolatePart();

    void onIsolateLayer(long layerId);

    void onShowAll(@ShowAllMode int mode);

    void onHidePart();

    void onHideLayer(long layerId, BaseEntity entity);

    void onShowLayer(long layerId, BaseEntity entity);

    void onOpenProperties(final ViewerState state);

    void onOpenPropertiesFor(final ViewerState state, long layerId);

    void onAddComment(long layerId);

    void onAddCommentAt(float[] position, String normal, long[] selectedPartIds, float[] rotationQuaternion);
}
