/*
 * STAND-IN, not the Firefly viewer: the second model renderer FireflyViewerPresenter drives. It
 * renders nothing; it keeps the state the presenter sets and reads (selection, hidden nodes,
 * layers, camera view, background) so that the presenter and the viewer screen run.
 */
package com.evrinex.firefly;

/**
 * Selection, isolation and visibility of the design's nodes, by node name.
 */
public final class FireflyObject {

    private FireflyObject() {
    }

    public static void selectNodeByName(final FireflyView view, final String name) {
        view.selectedNodeName = name;
    }

    public static void deselectNode(final FireflyView view) {
        view.selectedNodeName = null;
    }

    public static String getSelectedNodeName(final FireflyView view) {
        return view.selectedNodeName;
    }

    public static String getSelectedLayerName(final FireflyView view) {
        return view.selectedLayerName;
    }

    public static void isolateNode(final FireflyView view, final String name) {
        view.isolatedNodeName = name;
    }

    public static void showNode(final FireflyView view, final String name, final boolean show) {
        if (show) {
            view.hiddenNodes.remove(name);
        } else {
            view.hiddenNodes.add(name);
        }
    }

    /**
     * Shows every hidden node again and ends any isolation.
     */
    public static void restoreHiddenNodes(final FireflyView view) {
        view.hiddenNodes.clear();
        view.isolatedNodeName = null;
    }
}
