/*
 * Reports a click on an entity, with its sheet id and a related view.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;

public interface EntityClickListener {
    void onEntityClick(long sheetId, BaseEntity entity, View sharedElement);
}
