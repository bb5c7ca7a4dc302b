/*
 * Handles sheet cursor queries for the viewer, choosing the action by token. Token 3 opens the
 * single sheet read from the first row. Any other token with rows builds a sheet list and loads
 * its default sheet when that sheet is translated and has something to load. A null or empty
 * cursor is acted on only for token 1, which triggers the no-sheets handling, and token 5, which
 * only logs.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

import java.util.ArrayList;

final class SheetCursorListener implements CursorQueryListener {
    final ViewerActivity activity;

    SheetCursorListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCursorLoaded(final Cursor cursor,
                               final int token) {
        // A null cursor or a cursor with no rows skips to the token checks below.
        if (null != cursor && cursor.moveToFirst()) {
            if (token == 3) {
                SheetEntity sheet = BaseEntity.createFromCursor(SheetEntity.class, cursor);
                if (null != sheet) {
                    sheet.setLastAccesseToNow(activity.getContentResolver());
                    // The comments fragment is removed before the current sheet is switched, and
                    // the sheets list highlight then follows the new sheet's id.
                    activity.removeCommentsControllerFragment();
                    activity.setCurrentSheet(sheet);
                    if (null != activity.sheetsFragment) {
                        activity.sheetsFragment.setCurrentSheetId(sheet.id);
                    }
                }
            } else {
                final ArrayList<SheetEntity> sheetsList = BaseApiEntitiesList.fillFromCursor(SheetEntity.class, cursor);
                if (null != sheetsList && sheetsList.size() > 0) {
                    SheetEntity sheet = new FileEntity.SheetsList(sheetsList).getDefaultSheet();
                    if (!sheet.isTranslationFinished()) {
                        Log.wtf(ViewerActivity.CANONICAL_NAME, "Default sheet translation is NOT_READY");
                    } else {
                        // A sheet can load when it is LMV with a non-empty file URL, or Firefly
                        // with a non-empty local URI; for example, a Firefly sheet with an empty
                        // localUri shows error_unknown.
                        if (!((sheet.isLmv() && !TextUtils.isEmpty(sheet.getFileUrl())) || (sheet.isFirefly() && !TextUtils.isEmpty(sheet.localUri)))) {
                            activity.showError(R.string.error_unknown);
                        } else {
                            // The field is assigned directly rather than through setCurrentSheet,
                            // then the docked bar is refreshed and the sheet is reloaded.
                            activity.currentSheet = sheet;
                            activity.refreshDockedBar();
                            activity.reloadSheet();
                        }
                    }
                } else {
                    Log.wtf(ViewerActivity.CANONICAL_NAME, "No sheets queried at all");
                }
            }
        } else if (token == 1) {
            Log.wtf(ViewerActivity.CANONICAL_NAME, "Couldn't find sheets with translation status finished and no error. Query for status finished only?");
            // handle no sheets scenario
            activity.handleNoSheets();
        } else if (token == 5) {
            Log.wtf(ViewerActivity.CANONICAL_NAME, "No sheets fetched when querying last access token - should notify user and exit!");
        }
    }
}
