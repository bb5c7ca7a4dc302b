package com.evrinex.a360.ui.activities.viewer.state;

import android.util.Log;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.sdk.model.entities.NovaActions;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Generic presentation model for a viewer, holding part and layer visibility state.
 * <p/>
 * T_PART_TYPE and T_LAYER_TYPE identify the types for the viewer state
 * (e.g. String/String or Long/Long).
 *
 */
public abstract class ViewerStateBase<T_PART_TYPE, T_LAYER_TYPE> implements ViewerState<T_PART_TYPE, T_LAYER_TYPE>, Serializable {
    public boolean commentsDisabled = false;

    public NovaActions novaActions;

    public SheetEntity sheet;
    StorageEntity.EntitySource entitySource;
    public Integer sheetIndex;

    /**
     * Both state holders keep a reference back to this object so their validity checks reach the
     * subclass rules.
     */
    public PartState partState = new PartState(this);

    public LayerState layerState = new LayerState(this);

    /**
     * Returns true if comments are currently available.
     *
     * @param application application-level params
     * @return true if activation comments are possible
     */
    public final boolean isCommentsAvailable(final A360Application application) {
        // Any entity source other than Qontext or Fusion, including null, makes comments
        // unavailable; Fusion also needs its resource flag.
        return (!commentsDisabled) &&
                //by default assume all actions are available
                (novaActions == null || novaActions.isActionAvailable(NovaActions.NovaActionsEnum.postCommentViewer)) &&
                (!application.isRestricted2dMode()) &&
                //we allow Qontext comments without restrictions.
                (entitySource == StorageEntity.EntitySource.Qontext ||
                        (entitySource == StorageEntity.EntitySource.Fusion &&
                                application.getConfiguration().getBoolean(R.string.is_fusion_comments_enabled, false)));
    }

    /**
     * Only the sheet and source are set here; sheetIndex is assigned directly and stays
     * independent.
     */
    public final void setSheet(final SheetEntity sheet, final StorageEntity.EntitySource mEntitySource) {
        this.sheet = sheet;
        this.entitySource = mEntitySource;
    }

    protected abstract boolean isValidLayer(final T_LAYER_TYPE layerId);

    protected abstract boolean isValidParts(final T_PART_TYPE[] ids);

    /**
     * Returns an array of the parts whose visibility flag is false.
     *
     * @return array of entries from T_PART_TYPE array.
     */
    @Override
    public final T_PART_TYPE[] getVisibleParts() {
        // The holder builds the array through createPartArray, so the runtime type matches
        // T_PART_TYPE[] and the caller's cast does not fail.
        return (T_PART_TYPE[]) partState.getVisibleParts();
    }

    /**
     * Generic arrays cannot be created in the base class, so each subclass supplies an array of
     * its concrete element type.
     */
    protected abstract T_PART_TYPE[] createPartArray(final int size);

    /**
     * Sets active layer.
     *
     * @param layer new active layer.
     */
    public final void setActiveLayer(final T_LAYER_TYPE layer) {
        layerState.activeLayer = layer;
    }

    /**
     * Sets isolated parts.
     *
     * @param i_parts isolated parts array (if null or zero length, the isolation is cancelled).
     */
    public final void setIsolatedParts(final T_PART_TYPE[] i_parts) {
        // An empty array is stored as null so that getIsolatedParts never returns a zero-length
        // array. A non-empty array is kept as given, not copied.
        if ((i_parts != null) && (i_parts.length > 0)) {
            partState.isolatedParts = i_parts;
        } else {
            partState.isolatedParts = null;
        }
    }

    /**
     * Checks if the hidden parts array is valid.
     *
     * @return flag whether hidden parts array is valid.
     */
    @Override
    public final boolean hasHiddenParts() {
        return partState.isHiddenPartsValid();
    }

    /**
     * Sets hidden parts and rebuilds the visibility map from them.
     *
     * @param parts parts to hide.
     */
    public final void setHiddenParts(final T_PART_TYPE[] parts) {
        partState.hiddenParts = parts;

        // Every existing entry is cleared to false first, so a part left out of the new array
        // loses any flag from an earlier call.
        for (HashMap.Entry<T_PART_TYPE, Boolean> i_part : (Set<HashMap.Entry<T_PART_TYPE, Boolean>>) partState.partVisibility.entrySet()) {
            i_part.setValue(false);
        }
        // A null array only clears the flags; listed parts that were not yet in the map are added.
        if (partState.hiddenParts != null) {
            for (Object hiddenPart : partState.hiddenParts) {
                partState.partVisibility.put(hiddenPart, true);
            }
        }
    }

    /**
     * Check if current state has a valid isolated parts array.
     *
     * @return check if isolated parts array is valid.
     */
    @Override
    public final boolean hasIsolatedParts() {
        return partState.isIsolatedPartsValid();
    }

    /**
     * Gets an array of isolated parts.
     *
     * @return array of parts to isolate - must be checked against null values.
     */
    @Override
    public final T_PART_TYPE[] getIsolatedParts() {
        return (T_PART_TYPE[]) partState.isolatedParts;
    }

    /**
     * Existing map keys are kept; only their flags are set back to true.
     */
    public final void resetParts() {
        partState.isolatedParts = null;
        partState.hiddenParts = null;
        for (HashMap.Entry<T_PART_TYPE, Boolean> isEntry : (Set<HashMap.Entry<T_PART_TYPE, Boolean>>) partState.partVisibility.entrySet()) {
            isEntry.setValue(true);
        }
    }

    /**
     * Return the array of hidden parts (works regardless isolated parts are enabled).
     *
     * @return hidden parts array.
     */
    @Override
    public final T_PART_TYPE[] getHiddenParts() {
        return (T_PART_TYPE[]) partState.hiddenParts;
    }

    /**
     * @return true if neither hidden parts nor an isolated layer are set and every part and
     * layer visibility flag is true.
     */
    @Override
    public final boolean isPartFilterInactive() {
        // Isolated parts are not consulted here. An empty visibility map counts as having no false
        // flags.
        if (!partState.isHiddenPartsValid()) {
            boolean hasHiddenParts = false;
            for (HashMap.Entry<T_PART_TYPE, Boolean> partVisibilityEntry : (Set<HashMap.Entry<T_PART_TYPE, Boolean>>) partState.partVisibility.entrySet()) {
                if (!partVisibilityEntry.getValue()) {
                    hasHiddenParts = true;
                    break;
                }
            }

            // The layer map is only scanned when no part flag is false and no isolated layer is
            // valid.
            if (!hasHiddenParts && !layerState.isIsolatedLayerValid()) {
                boolean hasHiddenLayers = false;
                for (HashMap.Entry<T_LAYER_TYPE, Boolean> layerVisibilityEntry : (Set<HashMap.Entry<T_LAYER_TYPE, Boolean>>) layerState.layerVisibility.entrySet()) {
                    if (!layerVisibilityEntry.getValue()) {
                        hasHiddenLayers = true;
                        break;
                    }
                }

                if (!hasHiddenLayers) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final boolean isActiveLayerValid() {
        return layerState.isActiveLayerValid();
    }

    /**
     * Returns active layer.
     *
     * @return the active layer
     */
    @Override
    public final T_LAYER_TYPE getActiveLayer() {
        return (T_LAYER_TYPE) layerState.activeLayer;
    }

    @Override
    public final HashMap<T_LAYER_TYPE, Boolean> getLayerStates() {
        // The live map is returned, so changes made by callers change this state.
        return layerState.layerVisibility;
    }

    @Override
    public final T_LAYER_TYPE getIsolatedLayer() {
        return (T_LAYER_TYPE) layerState.isolatedLayer;
    }

    /**
     * The active layer is left unchanged; only isolation and layer flags are reset.
     */
    public final void resetLayers() {
        layerState.isolatedLayer = null;
        for (HashMap.Entry<T_LAYER_TYPE, Boolean> isEntry : (Set<HashMap.Entry<T_LAYER_TYPE, Boolean>>) layerState.layerVisibility.entrySet()) {
            isEntry.setValue(true);
        }
    }

    @Override
    public final boolean isIsolatedLayerValid() {
        return layerState.isIsolatedLayerValid();
    }

    /**
     * Adds the layer if it is not already present.
     */
    public final void setLayerVisibility(T_LAYER_TYPE i_layer, boolean i_visibility) {
        layerState.layerVisibility.put(i_layer, i_visibility);
    }

    /**
     * A null array throws NullPointerException; duplicate parts simply write the same flag again.
     */
    public final void setPartVisibility(T_PART_TYPE[] i_parts, boolean i_visibility) {
        for (T_PART_TYPE i_part : i_parts) {
            partState.partVisibility.put(i_part, i_visibility);
        }
    }

    @Override
    public final SheetEntity.SheetType getSheetType() {
        SheetEntity.SheetType sheetType = null;
        if(sheet != null && sheet.mSheetType != null) {
        	sheetType = sheet.mSheetType;
        } else {
        	// Log.wtf may end the process, depending on system settings; otherwise null is
        	// returned.
        	Log.wtf("ViewerState", "getSheetType when sheet type is not initialized?");
        }
        return sheetType;
    }

    @Override
    public final Integer getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public final T_PART_TYPE[] getSelectedPartIds() {
        return (T_PART_TYPE[]) partState.selectedPartIds;
    }

    @Override
    public final boolean isPartSelected() {
        return isValidParts((T_PART_TYPE[]) partState.selectedPartIds);
    }

    @Override
    public final T_PART_TYPE[] getAllParts() {
        return (T_PART_TYPE[]) partState.getAllParts();
    }
}
