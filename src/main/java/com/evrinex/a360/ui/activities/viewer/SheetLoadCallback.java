/*
 * Receives a bundle from a service call and opens a sheet. When the bundle carries
 * EXTRA_SHEET_ENTITY, that sheet first replaces the activity's current sheet; otherwise the
 * existing current sheet is opened. fromSavedState is passed on to openSheet, and the success and
 * failure callbacks do nothing.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.os.Bundle;

import com.evrinex.helpers.intentaccessor.BundleHandler;
import com.evrinex.sdk.model.entities.SheetEntity;

final class SheetLoadCallback extends BundleHandler {
    final ViewerActivity activity;
    final boolean fromSavedState;

    SheetLoadCallback(final ViewerActivity activity,
                      final boolean fromSavedState) {
        this.activity = activity;
        this.fromSavedState = fromSavedState;
    }

    @Override
    public void onServiceFailure(final int errorcode,
                                 final String reason) {
    }

    @Override
    public void onServiceSuccess(final Bundle result) {
    }

    @Override
    public void onBundle(final Bundle bundle) {
        if (bundle != null && bundle.containsKey("EXTRA_SHEET_ENTITY")) {
            activity.currentSheet = (SheetEntity) bundle.getSerializable("EXTRA_SHEET_ENTITY");
        }
        activity.openSheet(activity.currentSheet, fromSavedState);
    }
}
