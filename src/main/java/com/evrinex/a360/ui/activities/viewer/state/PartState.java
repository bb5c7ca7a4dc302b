package com.evrinex.a360.ui.activities.viewer.state;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Arrays and the map are untyped; ViewerStateBase casts them to T_PART_TYPE when returning them.
 */
public final class PartState implements Serializable {

    final ViewerStateBase owner;

    public Object[] hiddenParts;
    public Object[] isolatedParts;

    /**
     * The parts selected in the viewer, or null.
     */
    public Object[] selectedPartIds;

    public final HashMap partVisibility;

    PartState(final ViewerStateBase model) {
        owner = model;
        partVisibility = new HashMap();
    }

    public final boolean isHiddenPartsValid() {
        return owner.isValidParts(hiddenParts);
    }

    /**
     * The hidden parts; an empty array when none are hidden.
     */
    public final Object[] getHiddenPartIds() {
        return hiddenParts != null ? hiddenParts : owner.createPartArray(0);
    }

    /**
     * Every part the visibility map knows, whatever its flag.
     */
    public final Object[] getAllParts() {
        return partVisibility.keySet().toArray(owner.createPartArray(partVisibility.size()));
    }

    /**
     * Returns an array of the parts whose visibility flag is false.
     *
     * @return array of entries from T_PART_TYPE array.
     */
    public final Object[] getVisibleParts() {
        // The first pass only sizes the array, and the second fills it. The map must not change
        // between the passes, or the index overruns or leaves nulls.
        int visiblePartsCount = 0;
        for (HashMap.Entry i_entry : (Set<HashMap.Entry>) partVisibility.entrySet()) {
            if (!(Boolean) i_entry.getValue()) {
                visiblePartsCount++;
            }
        }

        Object[] visibleParts = owner.createPartArray(visiblePartsCount);
        int hiddenArrayIndex = 0;
        for (HashMap.Entry i_entry : (Set<HashMap.Entry>) partVisibility.entrySet()) {
            if (!(Boolean) i_entry.getValue()) {
                visibleParts[hiddenArrayIndex] = i_entry.getKey();
                hiddenArrayIndex++;
            }
        }
        return visibleParts;
    }

    public final boolean isIsolatedPartsValid() {
        // Goes through the owner's partState field, which refers to this instance while that field
        // is not reassigned.
        return owner.isValidParts(owner.partState.isolatedParts);
    }
}
