/*
 * Limits show-all modes to PART and LAYER for lint checks; SOURCE retention drops the annotation
 * from compiled classes.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ShowAllMode.PART, ShowAllMode.LAYER})
@Retention(RetentionPolicy.SOURCE)
public @interface ShowAllMode {

    int PART = 1;
    int LAYER = 2;
}
