package com.evrinex.a360.ui.fragments.viewersheet;

import com.evrinex.sdk.model.entities.SheetEntity;

/**
 * Implemented by the host activity; onAttach casts the activity to it.
 */
public interface SheetSelectionListener {

    /**
     * @param sheet the selected sheet
     * @return true if sheet opens, false otherwise
     */
    boolean canOpenSheet(SheetEntity sheet);
}
