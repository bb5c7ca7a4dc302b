/*
 * Shows the warnings dialog for the message list supplied at construction, so every click shows
 * that same list object.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.view.View;

import com.evrinex.sdk.model.entities.ModelMessageList;

final class ModelMessagesClickListener implements View.OnClickListener {
    final ViewerActivity activity;
    final ModelMessageList list;

    ModelMessagesClickListener(final ViewerActivity activity,
                               final ModelMessageList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(final View v) {
        activity.showWarningsDialog(list);
    }
}
