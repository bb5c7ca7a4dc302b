/*
 * Handles the sheets-list service result after a sheet is picked. If the selected id is ready, the
 * drawer closes and that sheet is opened through the Firefly download. If not, a toast is shown
 * and the list highlight returns to the current sheet. On failure, the highlight is also reset to
 * the current sheet. Progress is hidden on failure, and on success whenever a selected id is set.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.os.Bundle;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

final class SheetsListCallback implements ServiceCallback {
    SheetsListCallback(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceSuccess(final Bundle result) {
        if (result != null && result.containsKey("RESPONSE_FILE_SHEETS")) {
            FileEntity.SheetsList sheetsList = (FileEntity.SheetsList) result.getSerializable("RESPONSE_FILE_SHEETS");
            if (sheetsList != null) {
                // With no selected id, success only updates isOpeningSheet.
                if (activity.selectedSheetId != null) {
                    SheetEntity sheet = sheetsList.getReadySheet(activity.selectedSheetId);
                    String selectedSheetId;
                    if (null != sheet) {
                        selectedSheetId = activity.selectedSheetId;
                        activity.closeDrawer();
                        activity.openFireflyDownload(sheet);
                    } else {
                        activity.snackbarNotifier.showToast(R.string.sheet_error_being_translated, ToastLength.LONG);
                        // Falls back to the open sheet's id so the highlight matches what is
                        // shown; currentSheet must be non-null on this path.
                        selectedSheetId = activity.currentSheet.id;
                    }
                    activity.hideSheetProgress();
                    if (null != activity.sheetsFragment) {
                        activity.sheetsFragment.setCurrentSheetId(selectedSheetId);
                    }
                }
                // Set to whether every sheet in the list is translated, whether or not a sheet was
                // selected.
                activity.isOpeningSheet = sheetsList.isAllSheetsTranslated();
            }
        }
    }

    @Override
    public void onServiceFailure(final int errorcode,
                                 final String reason) {
        // Failure leaves the highlight alone when there is no current sheet.
        activity.hideSheetProgress();
        if (null != activity.sheetsFragment) {
            if (null != activity.currentSheet) {
                activity.sheetsFragment.setCurrentSheetId(activity.currentSheet.id);
            }
        }
    }

    /**
     * The activity this callback updates; it is declared after the methods but set by the
     * constructor.
     */
    final ViewerActivity activity;
}
