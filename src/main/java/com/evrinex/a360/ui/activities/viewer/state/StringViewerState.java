/*
 * Treats any non-empty layer name as a valid layer and any non-empty part array as valid parts,
 * whatever its entries hold.
 */
package com.evrinex.a360.ui.activities.viewer.state;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Viewer state implementation for String type parts and layers.
 *
 */
public final class StringViewerState extends ViewerStateBase<String, String> implements Serializable {

    @Override
    protected final boolean isValidLayer(final String layerName) {
        return (layerName != null) && (! TextUtils.isEmpty(layerName));
    }

    @Override
    protected final boolean isValidParts(final String[] parts) {
        // Unlike the Long variant there is no sentinel id, so an array of empty strings still
        // passes.
        return (parts != null) && (parts.length > 0);
    }

    @Override
    protected final String[] createPartArray(final int size) {
        return new String[size];
    }
}
