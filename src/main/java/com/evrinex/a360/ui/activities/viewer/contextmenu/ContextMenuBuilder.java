/*
 * Builds a popup menu for a tapped layer or part in two stages. The constructor chooses the
 * candidate actions once, from the sheet kind (checked with isFirefly, then isLmv) and its 2D or
 * 3D type, and drops add-comment when comments are unavailable. On each tap, showMenu copies that
 * set and removes the entries that do not fit the element's visibility, isolation and part-filter
 * state. It then adds the remaining entries to a PopupMenu in a fixed order and wires each one to
 * a ContextMenuCallback method.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.SheetEntity;

import java.util.HashMap;

/**
 * A generic builder for context menu for elements. Layers, parts etc.
 */
public class ContextMenuBuilder {

    /**
     * Stays null when the viewer state reports no sheet type; in that case the constructor adds no
     * actions and showMenu never shows a popup.
     */
    protected SheetEntity.SheetType sheetType = null;

    /**
     * Keyed by action, so adding the same action twice keeps only the last entry. The HashMap's
     * iteration order does not matter, because showMenu looks up each action by its key.
     */
    protected HashMap<ContextMenuAction, MenuEntry> menuItems;

    protected final SheetEntity sheet;

    /**
     * Read once here; showMenu uses it to drop isolate for 2D sheets.
     */
    private final boolean restrictIsolate;

    public ContextMenuBuilder(A360Application application, ViewerStateBase viewerState) {

        menuItems = new HashMap<ContextMenuAction, MenuEntry>();

        // Whenever sheetType is non-null, sheet is dereferenced below, so viewerState.sheet must
        // be set in that case.
        sheet = viewerState.sheet;
        sheetType = viewerState.getSheetType();
        restrictIsolate = application.isRestricted2dMode();

        if (sheetType != null) {
            // Firefly sheets get actions only for VIEW_3D, so a 2D Firefly sheet ends up with an
            // empty set. A sheet that is neither Firefly nor LMV also gets none.
            if (sheet.isFirefly()) {
                switch (sheetType) {
                    case VIEW_3D:
                        addAction(ContextMenuAction.isolate, R.drawable.ic_viewer_context_isolate_3d);
                        addAction(ContextMenuAction.hide, R.drawable.ic_viewer_bulb_hide_ff);
                        addAction(ContextMenuAction.openProperties, R.drawable.ic_viewer_info_ff);
                        addAction(ContextMenuAction.showAll, R.drawable.ic_viewer_context_showall_3d);
                        // Icon 0 means show has no drawable.
                        addAction(ContextMenuAction.show, 0);
                        break;
                }
            } else if (sheet.isLmv()) {
                switch (sheetType) {
                    case VIEW_3D:
                        addAction(ContextMenuAction.isolate, R.drawable.ic_viewer_context_isolate_3d);
                        addAction(ContextMenuAction.hide, R.drawable.ic_viewer_bulb_hide_ff);
                        addAction(ContextMenuAction.addComment, R.drawable.ic_viewer_add_comments);
                        addAction(ContextMenuAction.openProperties, R.drawable.ic_viewer_info_ff);
                        addAction(ContextMenuAction.showAll, R.drawable.ic_viewer_context_showall_3d);
                        addAction(ContextMenuAction.show, 0);
                        break;
                    case VIEW_2D:
                        // Both branches add the same four actions; restricted mode only swaps the
                        // isolate and show-all icons for the 3D ones.
                        if (application.isRestricted2dMode()) {
                            addAction(ContextMenuAction.isolate, R.drawable.ic_viewer_context_isolate_3d);
                            addAction(ContextMenuAction.hide, R.drawable.ic_viewer_bulb_hide_ff);
                            addAction(ContextMenuAction.showAll, R.drawable.ic_viewer_context_showall_3d);
                            addAction(ContextMenuAction.show, 0);
                        } else {
                            addAction(ContextMenuAction.isolate, R.drawable.ic_viewer_context_isolate_2d);
                            addAction(ContextMenuAction.hide, R.drawable.ic_viewer_bulb_hide_ff);
                            addAction(ContextMenuAction.showAll, R.drawable.ic_viewer_context_showall_2d);
                            addAction(ContextMenuAction.show, 0);
                        }
                        break;
                }
            }

            // Removing a key that is absent does nothing, so this is harmless on Firefly sheets,
            // which never add addComment.
            if (!viewerState.isCommentsAvailable(application)) {
                menuItems.remove(ContextMenuAction.addComment);
            }
        }
    }

    /**
     * The layerId argument identifies the tapped layer or part, with 0 meaning none. The
     * viewerState argument is read fresh on each call, while sheetType and the candidate set come
     * from construction.
     */
    public final void showMenu(final Context context, final View targetView, final long layerId, final BaseEntity entity,
                               final ViewerState viewerState, final ContextMenuCallback callback) {


        // The clone is shallow: MenuEntry objects are shared, but removals touch only the copy.
        // This keeps the builder's own set intact across taps.
        HashMap<ContextMenuAction, MenuEntry> filteredMenuItems = (HashMap<ContextMenuAction, MenuEntry>) menuItems.clone();

        if (sheetType == null) {
            filteredMenuItems = null;
        } else {

            if (layerId == 0) {
                filteredMenuItems.remove(ContextMenuAction.addComment);
            }

            // Show all is offered only while some part filter is active.
            if (viewerState.isPartFilterInactive()) {
                filteredMenuItems.remove(ContextMenuAction.showAll);
            }

            // Part Visibility state
            boolean isVisiblePart = false;
            boolean isInvisiblePart = false;
            if (sheetType == SheetEntity.SheetType.VIEW_3D) {
                // The cast requires getVisibleParts to return a Long[] at runtime. A null or empty
                // array leaves the flag false. The match uses Long.equals against the boxed
                // layerId, so it compares values.
                Long[] visibleParts = (Long[]) viewerState.getVisibleParts();
                if (visibleParts != null && visibleParts.length > 0) {
                    for (Long visiblePart : visibleParts) {
                        if (visiblePart.equals(layerId)) {
                            isVisiblePart = true;
                            break;
                        }
                    }
                }

                Long[] invisibleParts = (Long[]) viewerState.getHiddenParts();
                if (invisibleParts != null && invisibleParts.length > 0) {
                    for (Long invisiblePart : invisibleParts) {
                        if (invisiblePart.equals(layerId)) {
                            isInvisiblePart = true;
                            break;
                        }
                    }
                }
            }

            // Layer 2d Visibility state
            // Assume all layers are initially visible. No layers are isolated.
            boolean isVisibleLayer = true;
            boolean isIsolatedLayer = false;
            if (sheetType == SheetEntity.SheetType.VIEW_2D) {
                // The map is used without a null check, so for 2D sheets it must be non-null. A
                // layer missing from the map keeps the default of visible.
                HashMap<Long, Boolean> layerStates = viewerState.getLayerStates();
                if (layerStates.size() > 0 && layerStates.get(layerId) != null) {
                    isVisibleLayer = layerStates.get(layerId);
                }
                // Boxing layerId lets equals handle a null isolated layer, which simply gives
                // false.
                if (Long.valueOf(layerId).equals(viewerState.getIsolatedLayer())) {
                    isIsolatedLayer = true;
                }
                // Removing isolate here does not stop the branch below from removing it again,
                // which is harmless.
                if (restrictIsolate) {
                    // Isolate is not offered for 2D layers in this mode.
                    filteredMenuItems.remove(ContextMenuAction.isolate);
                }
            }

            // In 3D, isVisibleLayer stays true, so only the visible-parts list decides. A part
            // absent from that list keeps hide and isolate and loses show; a listed part loses
            // hide and isolate and keeps show. In 2D, isVisiblePart stays false, so a layer whose
            // state is false keeps only show among these three.
            if (!isVisiblePart && isVisibleLayer) {
                filteredMenuItems.remove(ContextMenuAction.show);
            } else {
                filteredMenuItems.remove(ContextMenuAction.hide);
                filteredMenuItems.remove(ContextMenuAction.isolate);
            }

            // Isolate is also dropped for a part on the hidden list or for the layer that is
            // already isolated.
            if (isInvisiblePart || isIsolatedLayer) {
                filteredMenuItems.remove(ContextMenuAction.isolate);
            }
        }


        // A null or empty set shows nothing at all, so no callback can fire.
        if (filteredMenuItems != null && filteredMenuItems.size() != 0) {
            PopupMenu popup = new PopupMenu(context, targetView);

            // Items are added in this order: hide, show, isolate, show all, properties, add
            // comment. All use order 0, so the order in which they are added decides their
            // placement.
            MenuEntry item = filteredMenuItems.get(ContextMenuAction.hide);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        callback.onHideLayer(layerId, entity);
                        // Returning false leaves the click unconsumed, so the menu carries on with
                        // its normal click handling after the callback.
                        return false;
                    }
                });
            }

            item = filteredMenuItems.get(ContextMenuAction.show);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        callback.onShowLayer(layerId, entity);
                        return false;
                    }
                });
            }

            item = filteredMenuItems.get(ContextMenuAction.isolate);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        callback.onIsolateLayer(layerId);
                        return false;
                    }
                });
            }

            item = filteredMenuItems.get(ContextMenuAction.showAll);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // This menu always passes PART, so the base handler logs show-all with the
                        // action-menu tracker.
                        callback.onShowAll(ShowAllMode.PART);
                        return false;
                    }
                });
            }

            item = filteredMenuItems.get(ContextMenuAction.openProperties);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Passes the viewerState given to showMenu, not the one used at
                        // construction.
                        callback.onOpenPropertiesFor(viewerState, layerId);
                        return false;
                    }
                });
            }

            item = filteredMenuItems.get(ContextMenuAction.addComment);
            if (item != null) {
                popup.getMenu().add(0, item.action.menuId, 0, item.action.titleRes);
                popup.getMenu().findItem(item.action.menuId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        callback.onAddComment(layerId);
                        return false;
                    }
                });
            }

            popup.show();
        }
    }

    /**
     * Replaces any existing entry for the same action. Because it is public, calling it after
     * construction changes every later menu.
     */
    public final void addAction(ContextMenuAction action, int resourceId) {
        menuItems.put(action, new MenuEntry(resourceId, action));
    }
}
