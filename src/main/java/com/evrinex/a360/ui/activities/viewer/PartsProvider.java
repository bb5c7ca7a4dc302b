/*
 * Looks up parts by category and accepts new parts into the collection.
 */
package com.evrinex.a360.ui.activities.viewer;

import com.evrinex.lmv.model.LmvPartEntity;

import java.util.ArrayList;

public interface PartsProvider {
    ArrayList<LmvPartEntity> getPartsByCategory(String category);
    void addPart(LmvPartEntity part);
}
