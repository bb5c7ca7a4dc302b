/*
 * Viewer state whose layers and parts are identified by Long ids.
 */
package com.evrinex.a360.ui.activities.viewer.state;

import java.io.Serializable;

/**
 * Viewer state implementation for Long type parts and layers.
 *
 */
public final class LongViewerState extends ViewerStateBase<Long, Long> implements Serializable {

    @Override
    protected final boolean isValidLayer(final Long layerId) {
        // Zero and negative ids count as no layer.
        return (layerId != null) && (layerId > 0L);
    }

    @Override
    protected final boolean isValidParts(final Long[] parts) {
        if ((parts == null) || (parts.length == 0)) {
            return false;
        }
        // Example: {-1, -1} is invalid and {-1, 7} is valid; each entry is unboxed for the
        // comparison, so a null entry throws.
        for (Long id : parts) {
            if (id != -1L) {
               return true;
            }
        }
        return false;
    }

    @Override
    protected final Long[] createPartArray(final int size) {
        // Gives PartState correctly typed arrays, such as the one that toArray fills in
        // getAllParts.
        return new Long[size];
    }
}
