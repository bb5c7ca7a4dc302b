/*
 * Builds and shows a circular pop-up menu of viewer actions at a touch point, keeping only the
 * entries that fit the current viewer state. The constructor registers entries with the base
 * builder and computes pixel sizes. showMenu clones the registered entries and drops those that do
 * not apply. It then picks an opening direction from the point's distance to the screen edges,
 * anchors a FloatingActionMenu on a floating action button at that point, and adds one item per
 * remaining action. An item click dismisses the menu and then calls the matching
 * ContextMenuCallback method; a tap on the container, the next showMenu call or a ten-second timer
 * also closes it.
 */
package com.evrinex.a360.ui.activities.viewer.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.a360.ui.activities.viewer.state.ViewerStateBase;
import com.evrinex.helpers.util.DisplayUtils;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Circular context menu implementation for LMV viewer.
 */
@SuppressWarnings("unchecked")
public final class ContextualMenu extends ContextMenuBuilder {
    /**
     * Size (in pixels) of menu items.
     */
    static int itemSizePx = 0;
    /**
     * Radius (in pixels) of the circular Flower menu (defines the offset of items from the anchor point).
     */
    static int radiusPx = 0;
    /**
     * Distance (in pixels) from a screen edge within which the menu is opened away from that edge.
     */
    static int edgeMarginPx = 0;

    /**
     * Layout moved so its centre sits on the touch point, shown while the menu is open and hidden
     * by dismiss; a tap on it closes the menu. It stays null if the owner activity was gone at
     * construction, and every use checks for that.
     */
    LinearLayout container;

    public ContextualMenu(LinearLayout container, WeakReference<Activity> owner, A360Application app, ViewerStateBase viewerState) {
        super(app, viewerState);

        // The addComment entry is registered only for LMV sheets of type VIEW_2D with comments
        // available; sheet and sheetType are inherited from the base builder.
        if (sheet.isLmv() &&
                sheetType == SheetEntity.SheetType.VIEW_2D && viewerState.isCommentsAvailable(app)) {
            addAction(ContextMenuAction.addComment, R.drawable.ic_viewer_add_comments);
        }

        // If the activity is already gone, container stays null and the static sizes keep their
        // previous values, which are 0 before any menu was constructed.
        Activity activity = owner.get();
        if (activity != null) {
            this.container = container;
            itemSizePx = DisplayUtils.dpToPx(activity, 50.0F);
            radiusPx = DisplayUtils.dpToPx(activity, 70.0F);
            // The sizes are static, so the latest construction sets them for every instance. For
            // example, an item of 100 px and a radius of 140 px give a margin of 240 px; showMenu
            // treats a point closer than that to an edge as near that edge.
            edgeMarginPx = itemSizePx + radiusPx;
        }
    }

    /**
     * Creates a sub-view for a menu entry and adds it to the builder object.
     *
     * @param context              {@link Context}
     * @param menuEntry            menu entry
     * @param menuItemClickHandler the view click handler
     */
    private void addMenuItem(Context context,
                             final MenuEntry menuEntry,
                             final View.OnClickListener menuItemClickHandler) {
        // Appends to the sub-action list of the current bubble, so bubble must already be built;
        // showMenu calls this only after flowerBuilder.build(). The order of calls sets the order
        // of items along the arc.
        int iconResourceId = menuEntry.iconRes;
        // Creates a simple menu item with specified icon.

        LinearLayout menuItemContainer = new LinearLayout(context);
        menuItemContainer.setOrientation(LinearLayout.VERTICAL);
        menuItemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.viewer_contextual_menu_item_background);
        icon.setImageResource(iconResourceId);
        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        icon.setScaleType(ImageView.ScaleType.CENTER);

        menuItemContainer.addView(icon);
        // Each item is a square of itemSizePx on each side and must be added before bubble.open,
        // so that the opening animation includes it.
        bubble.getSubActionItems().add(new FloatingActionMenu.Item(menuItemContainer, itemSizePx, itemSizePx));

        menuItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes without its exit animation before the action runs.
                dismiss(false);
                menuItemClickHandler.onClick(v);
            }
        });
    }

    /**
     * When set, the next call to showMenu is skipped and the flag is cleared.
     */
    public boolean suppressNextShow = false;

    /**
     * Anchor button the circular menu is attached to.
     */
    FloatingActionButton popup = null;
    /**
     * Menu built by the latest showMenu and replaced on each show. It is null until the first
     * show, so dismiss and isShowing check for null.
     */
    FloatingActionMenu bubble = null;
    /**
     * new Handler() binds to the looper of the thread that constructs this menu; it runs the
     * auto-dismiss timer.
     */
    Handler hideHandler = new Handler();

    /**
     * Builds and shows the contextual animated menu.
     *
     * @param owner               {@link Activity} owning the menu
     * @param position            menu position
     * @param worldPosition       world position for the selected point
     * @param partIds             list of part ids to operate on
     * @param faceNormal          (optional) face normal used as an additional parameter for some of the popups
     * @param sourceSheetGroupId  source sheet group id
     * @param viewerState         viewer state
     * @param contextMenuCallback {@link ContextMenuCallback}
     */
    public void showMenu(WeakReference<Activity> owner, final float[] position, final float[] worldPosition, final long[] partIds, final float[] faceNormal,
                         final String sourceSheetGroupId, final ViewerState viewerState, final ContextMenuCallback contextMenuCallback) {
        // The flag is used up by this call even if the menu would not have shown.
        if (suppressNextShow) {
            suppressNextShow = false;
            return;
        }

        Activity activity = owner.get();
        if (activity != null) {
            // Any previous menu is closed without animation before a new one is built.
            dismiss(false);

            // A per-call copy, so the removals below do not change the registered entries;
            // HashMap.clone is shallow, so the MenuEntry objects are shared.
            HashMap<ContextMenuAction, MenuEntry> menuItems = (HashMap<ContextMenuAction, MenuEntry>) this.menuItems.clone();

            // With no world position, one shorter than 3 or exactly (0,0,0), there is nowhere to
            // attach a comment.
            if (worldPosition == null || worldPosition.length < 3 || (worldPosition[0] == 0 && worldPosition[1] == 0 && worldPosition[2] == 0)) {
                menuItems.remove(ContextMenuAction.addComment);
            }
            if (viewerState.isPartFilterInactive()) {
                menuItems.remove(ContextMenuAction.showAll);
            }

            boolean grayOutIsolationAndHide = false;

            // Calculate whether to gray out Hide/Isolate menu entries.
            Object selectedLayerId = viewerState.getActiveLayer();
            // Only an explicit FALSE state for the active layer sets the flag; a layer missing
            // from the map (null) does not.
            if (selectedLayerId != null && Boolean.FALSE.equals(viewerState.getLayerStates().get(selectedLayerId))) {
                grayOutIsolationAndHide = true;
            }
            // Only the first selected part id is compared with the hidden parts.
            Object[] hiddenParts = viewerState.getHiddenParts();
            if (hiddenParts != null) {
                Object[] selectedParts = viewerState.getSelectedPartIds();
                if (selectedParts != null && selectedParts.length > 0) {
                    Object selectedPartId = selectedParts[0];
                    for (Object hiddenPartId : hiddenParts) {
                        if (hiddenPartId.equals(selectedPartId)) {
                            grayOutIsolationAndHide = true;
                            break;
                        }
                    }
                }
            }

            ElementType2 elementType;
            // A 2D sheet with a valid active layer works on layers; every other case, 3D included,
            // works on parts.
            switch (viewerState.getSheetType()) {
                case VIEW_2D:
                    if (viewerState.isActiveLayerValid()) {
                        elementType = ElementType2.Layer;
                    } else {
                        elementType = ElementType2.Part;
                    }
                    break;
                case VIEW_3D:
                    elementType = ElementType2.Part;
                    break;
                default:
                    elementType = ElementType2.Part;
                    break;
            }

            // Isolate and hide are removed together, so either both appear or neither does.
            if (elementType.equals(ElementType2.Part) && !viewerState.isPartSelected()
                    || elementType.equals(ElementType2.Layer) && !viewerState.isActiveLayerValid()
                    || grayOutIsolationAndHide) {
                menuItems.remove(ContextMenuAction.isolate);
                menuItems.remove(ContextMenuAction.hide);
            }

            if (!viewerState.isPartSelected()) {
                menuItems.remove(ContextMenuAction.openProperties);
            }

            // The count after filtering decides whether the menu shows and also sets the arc width
            // below.
            int itemCount = menuItems.size();

            // the menu is not displayed if it is empty or holds only the "Show" entry
            if (itemCount != 0 && (itemCount != 1 || menuItems.get(ContextMenuAction.show) == null)) {
                if (container != null) {
                    // Centres the container on the point from its layout width and height, with
                    // integer halving. For example, a width of 200 at x = 500 gives setX(400).
                    container.setX(position[0] - container.getLayoutParams().width / 2);
                    container.setY(position[1] - container.getLayoutParams().height / 2);

                    // transparent view for closing opened menu on aside click
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss(true);
                        }
                    });
                }

                // An empty ImageView is the anchor's content; the button sits at the touch point
                // and the flower menu opens around it.
                ImageView anchorView = new ImageView(activity);
                FloatingActionButton.Builder popupBuilder = new FloatingActionButton.Builder(activity);
                popupBuilder.setContentView(anchorView, null);
                popup = popupBuilder.build();

                popup.setX(position[0]);
                popup.setY(position[1]);

                // Pick the open direction depending on the proximity of the focus point to the screen edges.
                float x = position[0];
                float y = position[1];
                int screenWidth = DisplayUtils.getScreenWidth(activity);
                int screenHeight = DisplayUtils.getScreenHeight(activity);
                MenuDirection direction;
                // Corner zones take a diagonal, edge zones point away from the edge, and any point
                // clear of all edges opens Up. With edgeMarginPx 240 on a 1080 px wide screen, a
                // point (100, 100) gives DownAndRight, and a point (1000, 900) on a tall screen
                // gives Left. Angles follow screen coordinates, where y grows downward, so Down is
                // 90 and Up is 270.
                if (y < edgeMarginPx) {
                    if (x < edgeMarginPx) {
                        direction = MenuDirection.DownAndRight;
                    } else if (x > screenWidth - edgeMarginPx) {
                        direction = MenuDirection.DownAndLeft;
                    } else {
                        direction = MenuDirection.Down;
                    }
                } else if (y > screenHeight - edgeMarginPx) {
                    if (x < edgeMarginPx) {
                        direction = MenuDirection.UpAndRight;
                    } else if (x > screenWidth - edgeMarginPx) {
                        direction = MenuDirection.UpAndLeft;
                    } else {
                        direction = MenuDirection.Up;
                    }
                } else if (x < edgeMarginPx) {
                    direction = MenuDirection.Right;
                } else if (x > screenWidth - edgeMarginPx) {
                    direction = MenuDirection.Left;
                } else {
                    direction = MenuDirection.Up;
                }

                // 36 degrees per item, centered on the chosen direction
                Integer[] range = new Integer[2];
                // Example: 3 items opening Up give an arc of 108, so the range is 270 - 54 = 216
                // to 270 + 54 = 324; 5 items give 180 to 360.
                int arc = itemCount * 36;
                range[0] = direction.angle - arc / 2;
                range[1] = direction.angle + arc / 2;

                FloatingActionMenu.Builder flowerBuilder = new FloatingActionMenu.Builder(activity);
                // MenuAnimator supplies the custom opening and closing animations for the items.
                flowerBuilder.setAnimationHandler(new MenuAnimator());
                flowerBuilder.setRadius(radiusPx);
                flowerBuilder.setStartAngle(range[0]);
                flowerBuilder.setEndAngle(range[1]);
                flowerBuilder.attachTo(popup);
                this.bubble = flowerBuilder.build();

                // Items are added in a fixed order: add comment, show all, isolate, hide, open
                // properties. This sets their order along the arc.
                final MenuEntry addCommentItem = menuItems.get(ContextMenuAction.addComment);
                if (addCommentItem != null) {
                    addMenuItem(activity, addCommentItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contextMenuCallback.onAddCommentAt(worldPosition, sourceSheetGroupId, partIds, faceNormal);
                        }
                    });
                }
                final MenuEntry showAllItem = menuItems.get(ContextMenuAction.showAll);
                if (showAllItem != null) {
                    addMenuItem(activity, showAllItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Show all always passes ShowAllMode.LAYER.
                            contextMenuCallback.onShowAll(ShowAllMode.LAYER);
                        }
                    });
                }
                final MenuEntry isolateItem = menuItems.get(ContextMenuAction.isolate);
                if (isolateItem != null) {
                    addMenuItem(activity, isolateItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contextMenuCallback.onIsolatePart();
                        }
                    });
                }
                final MenuEntry hideItem = menuItems.get(ContextMenuAction.hide);
                if (hideItem != null) {
                    addMenuItem(activity, hideItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contextMenuCallback.onHidePart();
                        }
                    });
                }
                final MenuEntry openPropertiesItem = menuItems.get(ContextMenuAction.openProperties);
                if (openPropertiesItem != null) {
                    addMenuItem(activity, openPropertiesItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contextMenuCallback.onOpenProperties(viewerState);
                        }
                    });
                }
                // Opens with animation only after every item has been added.
                bubble.open(true);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }

                // Clears any timer from an earlier menu, so only the latest menu's 10-second timer
                // can fire.
                hideHandler.removeCallbacksAndMessages(null);
                // Menu is automatically removed after 10 seconds.
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer closes the menu, with animation, only if it is still open.
                        if (isShowing()) {
                            dismiss(true);
                        }
                    }
                }, 10000L);
            }
        }
    }

    /**
     * Hides the container and closes the bubble; the flag chooses whether the exit animation
     * plays. Nothing happens before the first menu is built, and the container is not touched then
     * either.
     */
    public void dismiss(boolean triggerExitAnimation) {
        if (bubble != null) {
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
            bubble.close(triggerExitAnimation);
        }
    }

    /**
     * False before any menu is built; otherwise the library's open state of the latest bubble.
     */
    public boolean isShowing() {
        return (bubble != null ? bubble.isOpen() : false);
    }
}
