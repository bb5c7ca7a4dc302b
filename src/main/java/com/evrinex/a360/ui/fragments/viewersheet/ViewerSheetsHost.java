/*
 * Lets the host activity supply sheet fetch intents and hear resumes.
 */
package com.evrinex.a360.ui.fragments.viewersheet;

import android.content.Intent;

public interface ViewerSheetsHost {

    Intent buildSheetIntent(boolean fullRefresh);

    void onSheetsResume();
}
