/*
 * Defines serializable event objects that describe viewer interactions and visibility or isolation
 * commands, and posts them on the bus returned by LmvFragment.getEventBus(). Each nested class
 * pairs an ACTION enum with its payload and an EventOrigin, and most offer static helpers that
 * build one event and post it straight away. Subscribers on that bus receive these objects and
 * tell them apart by class and then by action. Array payloads are kept as the caller's own arrays,
 * so changing an array after posting also changes what subscribers see.
 */
package com.evrinex.lmv.model.Events;

import com.evrinex.lmv.ui.fragments.LmvFragment;

import java.io.Serializable;

public class LmvInteractions {

    /**
     * Carries one tap on the model: the screen touch point, the hit point, the camera string, the
     * parts that were hit with their offsets, and a layer id. No helper posts it, so callers
     * construct and post it themselves.
     */
    public static class InteractionEvent  implements Serializable {
        public enum ACTION {
            locationTapped
        }

        public final ACTION action;
        public final float[] touchLocation;
        public final float[] hitPoint;
        public final String camera;
        public final long[] partIds;
        public final float[] partOffsets;
        public final long layerId;
        /**
         * This is the only field in the file that is not final, so a holder of the event can still
         * reassign its origin after construction.
         */
        public EventOrigin origin;

        /**
         * In the parameter list layerId comes before partOffsets, which is the reverse of the
         * field order, so check positions when adding arguments.
         */
        public InteractionEvent(EventOrigin origin, ACTION action, float[] touchLocation, float[] hitPoint,
                                String camera, long[] partIds, long layerId, float[] partOffsets) {
            this.origin = origin;
            this.action = action;
            this.camera = camera;
            this.touchLocation = touchLocation;
            this.hitPoint = hitPoint;
            this.partIds = partIds;
            this.partOffsets = partOffsets;
            this.layerId = layerId;
        }

    }

    /**
     * Only HidePart, ShowAll and ShowPart have post helpers; an UnSelectAll event must be built
     * with the constructor.
     */
    public static class PartVisibilityEvent implements Serializable {
        public enum ACTION {
            ShowPart,
            HidePart,
            ShowAll,
            UnSelectAll
        }

        public final ACTION action;
        public final long[] partId;
        public final EventOrigin origin;

        public PartVisibilityEvent(EventOrigin origin, ACTION action, long[] partId) {
            this.origin = origin;
            this.action = action;
            this.partId = partId;
        }

        public static void postHidePartEvent(EventOrigin origin, long[] partIds) {
            PartVisibilityEvent cmd = new PartVisibilityEvent(origin, ACTION.HidePart, partIds);
            LmvFragment.getEventBus().post(cmd);
        }

        /**
         * The given partIds are carried with ShowAll unchanged, so the array may be null or empty
         * as the caller chooses.
         */
        public static void postShowAllEvent(EventOrigin origin, long[] partIds) {
            PartVisibilityEvent cmd = new PartVisibilityEvent(origin, ACTION.ShowAll, partIds);
            LmvFragment.getEventBus().post(cmd);
        }

        public static void postShowPartEvent(EventOrigin origin, long[] partIds) {
            PartVisibilityEvent cmd = new PartVisibilityEvent(origin, ACTION.ShowPart, partIds);
            LmvFragment.getEventBus().post(cmd);
        }
    }

    public static class PartIsolationEvent implements Serializable {
        public enum ACTION {
            PartIsolation,
            ClearIsolation
        }
        public final ACTION action;
        public final long[] partIds;
        public final EventOrigin origin;

        public PartIsolationEvent(EventOrigin origin, ACTION action, long[] partIds) {
            this.origin = origin;
            this.action = action;
            this.partIds = partIds;
        }

        public static void postIsolationEvent(EventOrigin origin, long[] partIds) {
            PartIsolationEvent cmd = new PartIsolationEvent(origin, ACTION.PartIsolation, partIds);
            LmvFragment.getEventBus().post(cmd);
        }

        public static void postClearIsolation(EventOrigin origin) {
            // Clearing carries a null partIds, so subscribers must check the action before reading
            // the array.
            PartIsolationEvent cmd = new PartIsolationEvent(origin, ACTION.ClearIsolation, null);
            LmvFragment.getEventBus().post(cmd);
        }
    }

    public static class LayerVisibilityEvent implements Serializable {
        public enum ACTION {
            ShowLayer,
            HideLayer,
            IsolateLayer
        }
        public final ACTION action;
        public final long layerId;
        public final EventOrigin origin;

        public LayerVisibilityEvent(EventOrigin origin, ACTION action, long layerId) {
            this.origin = origin;
            this.action = action;
            this.layerId = layerId;
        }

        public static void postShowLayer(EventOrigin origin, String layerName) {
            // The layer name is parsed as a decimal long, so "42" becomes layer id 42, while a
            // name such as "walls" makes Long.valueOf throw NumberFormatException before anything
            // is posted.
            LayerVisibilityEvent cmd = new LayerVisibilityEvent(origin, ACTION.ShowLayer, Long.valueOf(layerName));
            LmvFragment.getEventBus().post(cmd);
        }

        public static void postHideLayer(EventOrigin origin, String layerName) {
            LayerVisibilityEvent cmd = new LayerVisibilityEvent(origin, ACTION.HideLayer, Long.valueOf(layerName));
            LmvFragment.getEventBus().post(cmd);
        }

        public static void postIsolateLayer(EventOrigin origin, String layerName) {
            LayerVisibilityEvent cmd = new LayerVisibilityEvent(origin, ACTION.IsolateLayer, Long.valueOf(layerName));
            LmvFragment.getEventBus().post(cmd);
        }
    }

    public static class AllLayerVisibilityEvent implements Serializable {
        public enum ACTION {
            ShowAllLayers
        }
        public final ACTION action;
        public final EventOrigin origin;

        public AllLayerVisibilityEvent(EventOrigin origin, ACTION action) {
            this.origin = origin;
            this.action = action;
        }

        /**
         * The event carries only the origin and the action, with no layer id.
         */
        public static void postShowAllLayers(EventOrigin origin) {
            AllLayerVisibilityEvent cmd = new AllLayerVisibilityEvent(origin, ACTION.ShowAllLayers);
            LmvFragment.getEventBus().post(cmd);
        }
    }
}
