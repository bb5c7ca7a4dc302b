package com.evrinex.a360.ui.activities.viewer.state;

import com.evrinex.sdk.model.entities.SheetEntity;

import java.util.HashMap;

public interface ViewerState<T_PART_TYPE, T_LAYER_TYPE> {

    /**
     * Checks if the hidden parts array is valid.
     *
     * @return flag whether hidden parts array is valid.
     */
    public boolean hasHiddenParts();

    /**
     * Check if current state has a valid isolated parts array.
     *
     * @return check if isolated parts array is valid.
     */
    public boolean hasIsolatedParts();

    /**
     * Gets an array of isolated parts.
     *
     * @return array of parts to isolate - must be checked against null values.
     */
    public T_PART_TYPE[] getIsolatedParts();

    /**
     * Return the array of hidden parts (works regardless isolated parts are enabled).
     *
     * @return hidden parts array.
     */
    public T_PART_TYPE[] getHiddenParts();

    /**
     * @return true if neither hidden parts nor an isolated layer are set and every part and
     * layer visibility flag is true.
     */
    public boolean isPartFilterInactive();

    /**
     * Returns active layer.
     *
     * @return the active layer
     */
    public T_LAYER_TYPE getActiveLayer();

    /**
     * Validity follows the implementation's isValidLayer rules, not a plain null check.
     */
    public boolean isActiveLayerValid();

    /**
     * Maps each layer to its visibility flag; the returned map may be the live one.
     */
    public HashMap<T_LAYER_TYPE, Boolean> getLayerStates();

    /**
     * May be null or invalid; check isIsolatedLayerValid first.
     */
    public T_LAYER_TYPE getIsolatedLayer();

    public boolean isIsolatedLayerValid();

    /**
     * Gets the sheet type of the viewable - could be null.
     *
     * @return sheet type (if present).
     */
    public SheetEntity.SheetType getSheetType();

    /**
     * Boxed so that an index that was never set can be null.
     */
    public Integer getSheetIndex();

    /**
     * Returns an array of the parts whose visibility flag is false.
     *
     * @return array of entries from T_PART_TYPE array.
     */
    public T_PART_TYPE[] getVisibleParts();

    /**
     * The parts selected in the viewer, or null.
     */
    public T_PART_TYPE[] getSelectedPartIds();

    /**
     * Validity follows the implementation's isValidParts rules.
     */
    public boolean isPartSelected();

    /**
     * Every part whose visibility the state holds.
     */
    public T_PART_TYPE[] getAllParts();
}
