package com.evrinex.a360.ui.fragments.layers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Runs the sheet query from LayerListFragment.loadLayers off the main thread and, on completion,
 * fills the fragment's objectNodes from the sheet's nodes JSON and its layerItems from the 2D
 * layer info, then updates the fragment's empty state. The fragment and root view are held weakly,
 * so a query that is still pending does not keep a closed screen alive; if the fragment is gone,
 * the result is ignored.
 */
final class LayerQueryHandler extends AsyncQueryHandler {
    private WeakReference<LayerListFragment> fragmentRef;
    private WeakReference<View> viewRef;

    public LayerQueryHandler(ContentResolver cr, LayerListFragment _fragment, View _root) {
        super(cr);
        fragmentRef = new WeakReference<LayerListFragment>(_fragment);
        viewRef = new WeakReference<View>(_root);
    }

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        if (fragmentRef == null || fragmentRef.get() == null) {
            return;
        }

        switch (token) {
            case 1:
                try {
                    // Only the first row is read, since the selection in loadLayers matches a
                    // single sheet id.
                    if (cursor != null && cursor.moveToFirst()) {
                        final SheetEntity sheetEntity = BaseEntity.createFromCursor(SheetEntity.class, cursor);

                        if (sheetEntity != null && sheetEntity.nodesJson != null) {
                            try {
                                final ObjectMapper mapper = new ObjectMapper();
                                // Unknown JSON properties are ignored, so extra fields in the
                                // stored nodes do not break parsing; a parse error leaves
                                // objectNodes unset and the list falls back to layers.
                                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                String json = sheetEntity.nodesJson.trim();
                                fragmentRef.get().objectNodes = mapper.readValue(json, new TypeReference<Map<String, SheetEntity.ObjectNode>>() {
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (sheetEntity != null && sheetEntity.info2d != null &&
                                sheetEntity.info2d.layers != null && sheetEntity.info2d.layers.size() > 0) {

                            fragmentRef.get().layerItems = new ArrayList<>(sheetEntity.info2d.layers.size());
                            for (final SheetEntity.Layers layer : sheetEntity.info2d.layers) {
                                final SheetEntity.LayerItem li = new SheetEntity.LayerItem();
                                li.displayItem = layer.title;
                                // NumberUtils.toInt returns 0 for a null or non-numeric id, so
                                // such layers are reported with layerID 0.
                                li.layerID = NumberUtils.toInt(layer.id);
                                // Every layer starts visible;
                                // LayerListFragment.syncVisibilityFromViewer may change this
                                // later.
                                li.isVisible = true;
                                fragmentRef.get().layerItems.add(li);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed in finally so that a parse error or a failed cursor
                    // read does not leave it open.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (viewRef != null) {
                    // The view may already have been collected; updateEmptyState returns early for
                    // null.
                    fragmentRef.get().updateEmptyState(viewRef.get());
                }
                break;
            default:
                break;
        }
    }
}
