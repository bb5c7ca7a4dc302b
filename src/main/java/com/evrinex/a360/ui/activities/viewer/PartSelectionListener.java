/*
 * Receives adapter notifications when a selection is cleared, a part is selected, or isolation is
 * reset.
 */
package com.evrinex.a360.ui.activities.viewer;

import com.evrinex.lmv.model.LmvPartEntity;

public interface PartSelectionListener {
    void onSelectionCleared();

    void onPartSelected(LmvPartEntity selectedPart);

    void onIsolationCleared();
}
