/*
 * Turns context-menu actions on parts and layers into isolation and visibility events posted to
 * the LmvFragment event bus, then calls the base handler's method of the same name. Ids come from
 * the viewer state cast to LongViewerState: selected part ids for isolate and hide, hidden part
 * ids for show all, and a single id for layer isolation. For showing or hiding a layer,
 * collectPartIds builds a list of the layer, its direct children and, when the action leaves all
 * siblings in one state, its parent. Every handler posts its event before calling super.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.content.Context;

import com.evrinex.a360.ui.activities.viewer.state.LongViewerState;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.model.LmvPartEntity;
import com.evrinex.lmv.ui.fragments.LmvFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Context menu handler that posts part isolation and visibility events to the LMV event bus.
 */
public abstract class PartIsolationController extends BaseContextMenuHandler {
    /**
     * Result order is the id, then the direct children, then possibly the parent. Children come
     * from the comma-separated childIds through Long.valueOf, so a non-numeric entry throws
     * NumberFormatException. A null or non-LmvPartEntity part yields just the id.
     */
    private long[] collectPartIds(long id, BaseEntity part, boolean show) {
        List<Long> partIds = new ArrayList<>();
        partIds.add(id);
        if (part != null && part instanceof LmvPartEntity) {
            // Collect all the children
            if (((LmvPartEntity) part).childIds != null) {
                String[] ids = ((LmvPartEntity) part).childIds.split(",");
                for (String i : ids) {
                    partIds.add(Long.valueOf(i));
                }
            }
            // Decide whether to show or hide parent based on the state of its' siblings
            LmvPartEntity parent = ((LmvPartEntity) part).parent;
            if (parent != null && parent.childIds != null) {
                // Hidden ids go into a set for constant-time lookups while scanning the siblings.
                HashSet<Long> hiddenParts = new HashSet<>(Arrays.asList((Long[]) ((LongViewerState) viewerState).partState.getHiddenPartIds()));
                int hiddenSiblingsCount = 0;

                String[] siblings = parent.childIds.split(",");
                for (String sid : siblings) {
                    long siblingId = Long.valueOf(sid);
                    if (siblingId != id) {
                        // Counts siblings already in the target state: visible ones when showing,
                        // hidden ones when hiding.
                        if (show && !hiddenParts.contains(siblingId) || !show && hiddenParts.contains(siblingId)) {
                            hiddenSiblingsCount++;
                        }
                    }
                }
                // the part itself is counted as well
                hiddenSiblingsCount++;
                // Example: the parent has children "4,5,6" and 5 is hidden while 4 and 6 are
                // already hidden. The count is 2 + 1 = 3, which equals 3, so the parent id is
                // added. If 6 were visible, the count of 2 would not match and the parent would be
                // left as is.
                if (hiddenSiblingsCount == siblings.length) {
                    partIds.add(parent.id);
                }
            }
        }
        // Unboxes into a primitive array for the event.
        long[] siblingIds = new long[partIds.size()];
        for (int i = 0; i < partIds.size(); i++) {
            siblingIds[i] = partIds.get(i);
        }
        return siblingIds;
    }

    public PartIsolationController(Context c, LongViewerState state) {
        super(c, state);
    }

    @Override
    public final void onIsolatePart() {
        // Isolates the currently selected part ids.
        LmvFragment.getEventBus().post(new LmvInteractions.PartIsolationEvent(EventOrigin.ContextualMenu, LmvInteractions.PartIsolationEvent.ACTION.PartIsolation, AppUtils.toPrimitiveLongs(((LongViewerState) viewerState).getSelectedPartIds())));
        super.onIsolatePart();
    }

    /**
     * Handle "Show all" button click.
     */
    @Override
    public final void onShowAll(int showAllMode) {
        // The event carries the currently hidden ids; showAllMode is only passed on to super.
        Long[] hiddenParts = (Long[]) ((LongViewerState) viewerState).partState.getHiddenPartIds();
        // post event to the event bus
        LmvFragment.getEventBus().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.ShowAll, AppUtils.toPrimitiveLongs(hiddenParts)));
        super.onShowAll(showAllMode);
    }

    /**
     * Handle "Isolate" button click for a layer.
     */
    @Override
    public final void onIsolateLayer(long layerId) {
        // post event to the event bus
        LmvFragment.getEventBus().post(new LmvInteractions.PartIsolationEvent(EventOrigin.ContextualMenu, LmvInteractions.PartIsolationEvent.ACTION.PartIsolation, new long[]{layerId}));
        super.onIsolateLayer(layerId);
    }

    /**
     * Handle "Show" button click for a layer.
     */
    @Override
    public final void onShowLayer(long layerId, BaseEntity layerInfo) {
        long[] layerAndSiblingsIds = collectPartIds(layerId, layerInfo, true /*show*/);
        LmvFragment.getEventBus().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.ShowPart, layerAndSiblingsIds));
        super.onShowLayer(layerId, layerInfo);
    }

    @Override
    public final void onHidePart() {
        // hiddenParts here holds the selected part ids, which become the ids to hide.
        Long[] hiddenParts = ((LongViewerState) viewerState).getSelectedPartIds();
        // post event to the event bus
        LmvFragment.getEventBus().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.HidePart, AppUtils.toPrimitiveLongs(hiddenParts)));
        super.onHidePart();
    }

    @Override
    public final void onHideLayer(long layerId, BaseEntity layerInfo) {
        long[] layerAndSiblingsIds = collectPartIds(layerId, layerInfo, false /*show*/);
        LmvFragment.getEventBus().post(new LmvInteractions.PartVisibilityEvent(EventOrigin.ContextualMenu, LmvInteractions.PartVisibilityEvent.ACTION.HidePart, layerAndSiblingsIds));
        super.onHideLayer(layerId, layerInfo);
    }
}
