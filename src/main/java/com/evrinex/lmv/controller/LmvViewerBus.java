/*
 * Holds one shared Otto event bus for the viewer and every event type sent across it. Each nested
 * event class carries an ACTION enum value plus payload fields, and has static helpers that build
 * an event, fill only the fields that action uses, and post it on the shared instance. Otto
 * delivers each event to the @Subscribe methods whose parameter type matches its class or a
 * supertype, so listeners tell actions apart by reading the action field. The camera and pin
 * events are split into FromViewer and ToViewer subclasses, so a subscriber can take one direction
 * or, by subscribing to the abstract base, both. Fields an action does not use keep their Java
 * defaults (null, 0, false) or the defaults set by a constructor.
 */
package com.evrinex.lmv.controller;

import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import java.io.Serializable;

import android.support.v4.util.Pair;

import com.squareup.otto.Bus;

/**
 * Extends Otto's Bus, so register, unregister and post are inherited; this class only adds the
 * single shared instance and the event types.
 */
public class LmvViewerBus extends Bus {

    /**
     * Resolves to "LmvViewerBus" and is passed to the Bus constructor as the bus identifier.
     */
    private static final String TAG = LmvViewerBus.class.getSimpleName();
    /**
     * The shared instance is created once, when the class is loaded. Every post helper in this
     * file except PinEvent.FromViewer.postObjectSelected posts through this field directly.
     */
    static LmvViewerBus bus;
    static {
        bus = new LmvViewerBus();
    }

    /**
     * Returns the one instance built in the static initializer. Subscribers must register on this
     * object to receive anything the helpers post.
     */
    public static LmvViewerBus getInstance() {
        return bus;
    }

    /**
     * Private, so the static initializer is the only place an instance is made. Otto's constructor
     * that takes just an identifier uses its main-thread enforcer, so posts and registrations are
     * expected on the Android main thread.
     */
    private LmvViewerBus() {
        super(TAG);
    }

    /**
     * Base for camera events in both directions; T is the ACTION enum of the concrete subclass. No
     * constructor sets the array fields, so unlike PinEvent they stay null unless a helper assigns
     * them.
     */
    public abstract static class CameraEvent<T> {
        public T action;
        public boolean doAnimation = true;        // false = no animation. 'true' is default value.
        /**
         * Says whether the camera request or report concerns a selected object or a picked point;
         * left null by postChangeCurrentCamera.
         */
        public LmvViewerBus.CameraEvent.Source source;
        /**
         * partIds, isolatePartsIds and hiddenPartsIds are stored by reference as passed in.
         * Callers should not change the arrays after posting, because subscribers read the same
         * objects.
         */
        public long[] partIds;
        public long[] isolatePartsIds;
        public long[] hiddenPartsIds;
        /**
         * Serialized camera state as a JSON string; the helpers store it unchanged and never parse
         * it.
         */
        public String cameraJson;

        /**
         * Camera events that the viewer posts outward. Every helper sets action SendCurrentCamera;
         * the two differ only in whether part lists are attached.
         */
        public static class FromViewer extends LmvViewerBus.CameraEvent<LmvViewerBus.CameraEvent.FromViewer.ACTION> {

            public FromViewer(LmvViewerBus.CameraEvent.FromViewer.ACTION action) {
                this.action = action;
            }

            /**
             * Forwards a camera event as a pin ObjectSelected event by copying its part, hidden,
             * isolate and camera fields. source and doAnimation are not carried over, and the post
             * goes through PinEvent.FromViewer.postObjectSelected, so the outgoing event is a
             * PinEvent.
             */
            public static void postObjectSelectedEvent(LmvViewerBus.CameraEvent.FromViewer event) {
                LmvViewerBus.PinEvent.FromViewer.postObjectSelected(event.partIds, event.hiddenPartsIds, event.isolatePartsIds, event.cameraJson);
            }

            /**
             * Reports the current camera without part data. partIds, hiddenPartsIds and
             * isolatePartsIds stay null, so subscribers must check for null before reading them.
             */
            public static void postSendCurrentCamera(String cameraJson, LmvViewerBus.CameraEvent.Source source) {
                LmvViewerBus.CameraEvent.FromViewer event = new LmvViewerBus.CameraEvent.FromViewer(LmvViewerBus.CameraEvent.FromViewer.ACTION.SendCurrentCamera);
                event.cameraJson = cameraJson;
                event.source = source;
                LmvViewerBus.bus.post(event);
            }

            /**
             * Same action as postSendCurrentCamera but also attaches the selected, hidden and
             * isolated part ids. Subscribers cannot tell the two apart by action, only by whether
             * the arrays are null.
             */
            public static void postSendCurrentCameraObject(String cameraJson, LmvViewerBus.CameraEvent.Source source, long[] partIds, long[] hidden, long[] isolate) {
                LmvViewerBus.CameraEvent.FromViewer event = new LmvViewerBus.CameraEvent.FromViewer(LmvViewerBus.CameraEvent.FromViewer.ACTION.SendCurrentCamera);
                event.cameraJson = cameraJson;
                event.source = source;
                event.partIds = partIds;
                event.hiddenPartsIds = hidden;
                event.isolatePartsIds = isolate;
                LmvViewerBus.bus.post(event);
            }

            public enum ACTION {
                SendCurrentCamera
            }
        }

        /**
         * Tags a camera event as being about an object (part) or about a point.
         */
        public enum Source {
            Object,
            Point
        }

        /**
         * Camera commands sent to the viewer. The subclass adds only the markup SVG URL;
         * everything else comes from CameraEvent.
         */
        public static class ToViewer extends LmvViewerBus.CameraEvent<LmvViewerBus.CameraEvent.ToViewer.ACTION> {

            /**
             * Set only by postChangeCurrentCamera; null for RequestCurrentCamera.
             */
            public String markupSvgFileUrl;

            public ToViewer(LmvViewerBus.CameraEvent.ToViewer.ACTION action) {
                this.action = action;
            }

            /**
             * Asks the viewer to move to the given camera. doAnimation is not set here, so it
             * keeps its default of true and the change is animated. source and the part arrays
             * stay null.
             */
            public static void postChangeCurrentCamera(String cameraJson, String markupSvgFileUrl) {
                LmvViewerBus.CameraEvent.ToViewer event = new LmvViewerBus.CameraEvent.ToViewer(LmvViewerBus.CameraEvent.ToViewer.ACTION.ChangeCurrentCamera);
                event.cameraJson = cameraJson;
                event.markupSvgFileUrl = markupSvgFileUrl;
                LmvViewerBus.bus.post(event);
            }

            /**
             * Asks the viewer for its current camera, passing the selection context along as
             * source and the three part-id arrays. cameraJson and markupSvgFileUrl stay null. The
             * local variable is typed as the generic base, but the object posted is a ToViewer, so
             * ToViewer subscribers still receive it.
             */
            public static void postRequestCurrentCamera(LmvViewerBus.CameraEvent.Source source, long[] partIds, long[] hiddenParts, long[] isolateParts) {
                LmvViewerBus.CameraEvent<LmvViewerBus.CameraEvent.ToViewer.ACTION> event = new LmvViewerBus.CameraEvent.ToViewer(LmvViewerBus.CameraEvent.ToViewer.ACTION.RequestCurrentCamera);

                event.source = source;
                event.hiddenPartsIds = hiddenParts;
                event.isolatePartsIds = isolateParts;
                event.partIds = partIds;

                LmvViewerBus.bus.post(event);
            }

            public enum ACTION {
                RequestCurrentCamera,
                ChangeCurrentCamera
            }
        }
    }

    /**
     * Carries focal-length changes and resets; focalLength has meaning only for
     * FocalLengthChanged.
     */
    public static class FocalLengthEvent implements Serializable {
        public final LmvViewerBus.FocalLengthEvent.ACTION action;
        /**
         * Not final, and left at 0.0 by the one-argument constructor. A reset event therefore
         * shows 0.0, not the actual default value, so subscribers should branch on action before
         * reading it.
         */
        public double focalLength;

        public FocalLengthEvent(LmvViewerBus.FocalLengthEvent.ACTION action) {
            this.action = action;
        }

        public FocalLengthEvent(LmvViewerBus.FocalLengthEvent.ACTION action, double focalLength) {
            this.action = action;
            this.focalLength = focalLength;
        }

        /**
         * Uses the constructor without a value, so focalLength is 0.0 in this event.
         */
        public static void postFocalLengthReset() {
            LmvViewerBus.bus.post(new LmvViewerBus.FocalLengthEvent(LmvViewerBus.FocalLengthEvent.ACTION.FocalLengthReset));
        }

        /**
         * Example: postFocalLengthChanged(35.0) posts action FocalLengthChanged with focalLength
         * 35.0.
         */
        public static void postFocalLengthChanged(double focalLength) {
            LmvViewerBus.bus.post(new LmvViewerBus.FocalLengthEvent(LmvViewerBus.FocalLengthEvent.ACTION.FocalLengthChanged, focalLength));
        }

        public enum ACTION {
            FocalLengthChanged,                        // fired after focal length changed
            FocalLengthReset                        // reset the focal length back to default
        }
    }

    /**
     * Immutable event: both fields are final and set only by the constructor.
     */
    public static class LayerInteractionEvent implements Serializable {
        public final LmvViewerBus.LayerInteractionEvent.ACTION action;
        public final long layerId;

        public LayerInteractionEvent(LmvViewerBus.LayerInteractionEvent.ACTION action, long layerId) {
            this.action = action;
            this.layerId = layerId;
        }

        /**
         * Wraps the layer id in a LayerTapped event. No value is reserved as a "no layer" marker;
         * any long is passed through.
         */
        public static void postLayerTapped(long layerId) {
            LmvViewerBus.bus.post(new LmvViewerBus.LayerInteractionEvent(LmvViewerBus.LayerInteractionEvent.ACTION.LayerTapped, layerId));
        }

        public enum ACTION {
            LayerTapped                        // user tapped a layer
        }
    }

    /**
     * Viewer components fire OnComplete events after done loading. 
     * These are broadcast on the event bus.
     */
    public static class LoadCompleteEvent implements Serializable {
        /**
         * The single action is OnLmvLoadComplete; the event's only payload is isPaperSheet.
         */
        public final LmvViewerBus.LoadCompleteEvent.ACTION action;
        /**
         * Set from the postLoadComplete argument. It is not final, so a subscriber can change it
         * and later subscribers of the same event will see the change.
         */
        public boolean isPaperSheet;

        public LoadCompleteEvent(LmvViewerBus.LoadCompleteEvent.ACTION action, boolean isPaperSheet) {
            this.action = action;
            this.isPaperSheet = isPaperSheet;
        }

        /**
         * Posts the load-complete signal together with the caller's isPaperSheet flag.
         */
        public static void postLoadComplete(boolean isPaperSheet) {
            LmvViewerBus.bus.post(new LmvViewerBus.LoadCompleteEvent(LmvViewerBus.LoadCompleteEvent.ACTION.OnLmvLoadComplete, isPaperSheet));
        }

        /**
         * Viewer components fire OnComplete events after done loading. 
         * These are broadcast on the event bus.
         */
        public enum ACTION {
            /**
             * Fired whenever LMV sheet or model has completed its full load
             */
            OnLmvLoadComplete
        }
    }

    /**
     * One class for every markup action. Each post helper fills only the fields its action needs,
     * so color, size, the undo flags and the paths are meaningful only for their matching actions.
     */
    public static class MarkupEvent implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances readable after compatible edits to
         * the class; leaving it out would let the JVM compute a different one when fields change.
         */
        private static final long serialVersionUID = -7392008544585839432L;
        public final LmvViewerBus.MarkupEvent.ACTION action;
        /**
         * color is set only by postChangeColor and size only by postChangeSize. Each event carries
         * just one of them, and the other stays 0.
         */
        public int color, size;
        public boolean hasUndo, hasRedo;
        /**
         * Set only by postStart. For every other action it is null.
         */
        public LmvFragment.ViewerToolEnum markupToolType;
        public String markupSvgPath;
        public String cameraJson;
        public String screenshotPath;

        public MarkupEvent(LmvViewerBus.MarkupEvent.ACTION action) {
            this.action = action;
        }

        /**
         * Clears undo history; no payload is set.
         */
        public static void postClearUndo() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.ClearUndo));

        }
        /**
         * The color int is forwarded unchanged. No range check or conversion is done here.
         */
        public static void postChangeColor(int color) {
            LmvViewerBus.MarkupEvent event = new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.ChangeColor);
            event.color = color;
            LmvViewerBus.bus.post(event);
        }

        /**
         * The size is forwarded unchanged. For example, postChangeSize(4) posts ChangeSize with
         * size 4 and color 0.
         */
        public static void postChangeSize(int size) {
            LmvViewerBus.MarkupEvent event = new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.ChangeSize);
            event.size = size;
            LmvViewerBus.bus.post(event);
        }
        /**
         * A request with no payload; the result comes back as a separate ConvertedToSvg event from
         * postConvertedToSvg.
         */
        public static void postConvertToSvg() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.ConvertToSvg));

        }
        /**
         * Completes the conversion request by posting the SVG file path, the camera JSON it was
         * drawn under, and a screenshot path in one event. Any of them may be null; nothing here
         * checks.
         */
        public static void postConvertedToSvg(String path, String cameraJson, String screenshotPath) {
            LmvViewerBus.MarkupEvent event = new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.ConvertedToSvg);
            event.markupSvgPath = path;
            event.cameraJson = cameraJson;
            event.screenshotPath = screenshotPath;
            LmvViewerBus.bus.post(event);
        }
        /**
         * Reports the current undo and redo availability. For example, after one stroke and no
         * undo, a caller would pass (true, false).
         */
        public static void postMarkupChanged(boolean hasUndo, boolean hasRedo) {
            LmvViewerBus.MarkupEvent event = new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.MarkupChanged);
            event.hasUndo = hasUndo;
            event.hasRedo = hasRedo;
            LmvViewerBus.bus.post(event);
        }

        public static void postRedo() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.Redo));
        }

        /**
         * SetTouchHandling and RestoreTouchHandling are posted as a pair of payload-free events.
         * This code does not enforce that one follows the other.
         */
        public static void postSetTouchHandling() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.SetTouchHandling));

        }
        public static void postRestoreTouchHandling() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.RestoreTouchHandling));

        }

        /**
         * Starts markup with the given tool type. The Start enum comment requires a type, but a
         * null argument is posted as is.
         */
        public static void postStart(LmvFragment.ViewerToolEnum type) {
            LmvViewerBus.MarkupEvent event = new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.Start);
            event.markupToolType = type;
            LmvViewerBus.bus.post(event);
        }

        public static void postUndo() {
            LmvViewerBus.bus.post(new LmvViewerBus.MarkupEvent(LmvViewerBus.MarkupEvent.ACTION.Undo));
        }

        public enum ACTION {
            Start,                // start markup - you must supply markup tool type
            ChangeSize,            // turn on size selection
            ChangeColor,        // turn on color selection
            Undo,                // undo last markup
            Redo,                // redo last undo'd markup
            MarkupChanged,        // posted when markup changed - you must supply true if undo avail, or false
            ClearUndo,            // clear undo/redo history
            ConvertToSvg,        // request that the current SVG be converted
            ConvertedToSvg,        // SVG is finished being converted
            SetTouchHandling,
            RestoreTouchHandling
        }
    }

    /**
     * One class for all measurement actions. units, tool, angle, precision and snapshotPath are
     * each set only by their own helper and otherwise keep their defaults.
     */
    public static class MeasureEvent implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form stable across compatible changes to
         * this class.
         */
        private static final long serialVersionUID = 3582813511443414399L;
        public final LmvViewerBus.MeasureEvent.ACTION action;
        /**
         * These three enum fields come from LmvFragment and are null unless the matching helper
         * (postSetUnits, postSelectMeasureTool, postSetAngle) sets them.
         */
        public LmvFragment.ViewerMeasureUnitsEnum units;
        public LmvFragment.ViewerToolEnum tool;
        public LmvFragment.ViewerMeasureAngleEnum angle;
        /**
         * Set only by postSetPrecision; 0 in every other measure event.
         */
        public int precision;
        public String snapshotPath;

        public MeasureEvent(LmvViewerBus.MeasureEvent.ACTION action) {
            this.action = action;
        }

        /**
         * The next four helpers post actions with no payload, so every optional field is null or
         * 0.
         */
        public static void postClearMeasurement() {
            LmvViewerBus.bus.post(new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.ClearMeasurement));
        }

        public static void postDeselectMeasureTool() {
            LmvViewerBus.bus.post(new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.DeselectMeasureTool));
        }

        public static void postMeasurementAnchorAdded() {
            LmvViewerBus.bus.post(new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.MeasurementAnchorAdded));
        }

        public static void postMeasurementResultChanged() {
            LmvViewerBus.bus.post(new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.MeasurementResultChanged));
        }

        /**
         * Starts a two-step exchange: the answer arrives as a SnapshotTaken event posted by
         * postSnapshotTaken with the image path.
         */
        public static void postRequestSnapshot() {
            LmvViewerBus.bus.post(new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.RequestSnapshot));
        }

        /**
         * Puts the chosen tool in the tool field; units, angle and precision are not carried
         * along.
         */
        public static void postSelectMeasureTool(LmvFragment.ViewerToolEnum tool) {
            LmvViewerBus.MeasureEvent e = new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.SelectMeasureTool);
            e.tool = tool;
            LmvViewerBus.bus.post(e);
        }

        public static void postSetAngle(LmvFragment.ViewerMeasureAngleEnum angle) {
            LmvViewerBus.MeasureEvent e = new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.SetAngle);
            e.angle = angle;
            LmvViewerBus.bus.post(e);
        }

        /**
         * The precision int is passed through without bounds checking.
         */
        public static void postSetPrecision(int precision) {
            LmvViewerBus.MeasureEvent e = new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.SetPrecision);
            e.precision = precision;
            LmvViewerBus.bus.post(e);
        }

        public static void postSetUnits(LmvFragment.ViewerMeasureUnitsEnum units) {
            LmvViewerBus.MeasureEvent e = new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.SetUnits);
            e.units = units;
            LmvViewerBus.bus.post(e);
        }

        /**
         * Reply to RequestSnapshot. The path is the only payload; it is stored as given and is not
         * checked to exist.
         */
        public static void postSnapshotTaken(String path) {
            LmvViewerBus.MeasureEvent e = new LmvViewerBus.MeasureEvent(LmvViewerBus.MeasureEvent.ACTION.SnapshotTaken);
            e.snapshotPath = path;
            LmvViewerBus.bus.post(e);
        }

        public enum ACTION {
            SelectMeasureTool,                // user selected a measure tool
            ClearMeasurement,                // user clicked the "clear" button
            DeselectMeasureTool,            // user clicked "done" (or selected non-measure tool)
            MeasurementAnchorAdded,            // user placed anchor on model (not related to pins)
            MeasurementResultChanged,        // user has completed a measurement
            RequestSnapshot,                // request snapshot; look for snapshotTaken event in response
            SnapshotTaken,                    // snapshot is taken -- include the image path
            SetUnits,                        // make a measurement of a certain unit type
            SetAngle,
            SetPrecision
        }
    }

    /**
     * Immutable tap event. Unlike the other events it records where the tap came from through
     * EventOrigin.
     */
    public static class PartInteractionEvent implements Serializable {
        public final LmvViewerBus.PartInteractionEvent.ACTION action;
        public final long partId;
        /**
         * The constructor accepts any origin, but postPartTapped always stamps
         * EventOrigin.ViewerCore.
         */
        public final EventOrigin origin;

        public PartInteractionEvent(LmvViewerBus.PartInteractionEvent.ACTION action, EventOrigin origin, long partId) {
            this.action = action;
            this.origin = origin;
            this.partId = partId;
        }

        /**
         * Wraps the part id in a PartTapped event whose origin is ViewerCore.
         */
        public static void postPartTapped(long partId) {
            LmvViewerBus.bus.post(new LmvViewerBus.PartInteractionEvent(LmvViewerBus.PartInteractionEvent.ACTION.PartTapped, EventOrigin.ViewerCore, partId));
        }

        public enum ACTION {
            PartTapped                        // user tapped a part
        }
    }

    /**
     * Base for pin events; T is the subclass's ACTION enum. Both constructors start pinId at -1
     * and the three id arrays as empty arrays, so a freshly built event has no null arrays.
     * Factory methods may later assign null, which is why getPartId checks for null.
     */
    public abstract static class PinEvent<T> {
        /**
         * Sentinel that getPartId returns when there are no part ids. It is public static and not
         * final, so any code can reassign it, and getPinType compares against whatever value it
         * currently holds.
         */
        public static long NO_PART = -1;

        /**
         * The fields are public and mutable. Helpers and subscribers assign them directly after
         * construction.
         */
        public T action;
        public int pinId;
        public float[] pointsArray;
        public long[] partIds;
        public long[] hiddenPartsIds;
        public long[] isolatePartsIds;

        /**
         * Used by events with no pin, so pinId keeps -1 as its "no pin" value.
         */
        public PinEvent(T action) {
            pinId = -1;
            partIds = new long[0];
            hiddenPartsIds = new long[0];
            isolatePartsIds = new long[0];
            this.action = action;
        }

        /**
         * Applies the same defaults as the other constructor, then overwrites pinId with the
         * caller's value.
         */
        public PinEvent(T action, int pinId) {
            this.pinId = -1;
            this.partIds = new long[0];
            this.hiddenPartsIds = new long[0];
            this.isolatePartsIds = new long[0];
            this.action = action;
            this.pinId = pinId;
        }

        /**
         * Returns only the first part id. For example, partIds {42, 7} gives 42, while null or {}
         * gives NO_PART (-1). A real part id equal to NO_PART cannot be told apart from "no part".
         */
        public long getPartId() {
            return ((partIds == null || partIds.length <= 0) ? NO_PART : partIds[0]);
        }

        /**
         * Viewer components fire OnClick and other events after happening. 
         * These are broadcast on the event bus.
         */
        public static class FromViewer extends LmvViewerBus.PinEvent<LmvViewerBus.PinEvent.FromViewer.ACTION> implements Serializable {

            /**
             * Set by createPointSelected and postObjectSelected; null for the pin-id events.
             */
            public String cameraJson;

            /**
             * Builds an ObjectSelected event without posting it, so the caller decides where it
             * goes. partIds becomes a one-element array, and cameraJson and pointsArray stay null.
             */
            public static LmvViewerBus.PinEvent.FromViewer createObjectSelected(long partId) {
                LmvViewerBus.PinEvent.FromViewer event = new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.ObjectSelected);
                event.partIds = new long[]{partId};
                return event;
            }

            /**
             * Builds but does not post a PointSelected event. The pointsArray argument is used
             * only when partIds and pointsArray are both non-empty; otherwise the single point3d
             * is stored. For example, partIds {5} with pointsArray {1,2,3} keeps {1,2,3}, but
             * partIds {} with the same array falls back to point3d.
             */
            public static LmvViewerBus.PinEvent.FromViewer createPointSelected(float[] point3d, String cameraJson, long[] partIds, float[] pointsArray) {
                LmvViewerBus.PinEvent.FromViewer event = new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.PointSelected);
                if (partIds != null && partIds.length > 0 && pointsArray != null && pointsArray.length > 0)
                    event.pointsArray = pointsArray;
                else
                    event.pointsArray = point3d;

                event.cameraJson = cameraJson;
                // Overwrites the empty default, so a null partIds argument leaves the field null.
                // getPartId still returns NO_PART in that case.
                event.partIds = partIds;
                return event;
            }

            /**
             * Answer to a ToViewer GetSelectedPin request, carrying the selected pin's id.
             */
            public static void postGetSelectedPinResponse(int pinId) {
                LmvViewerBus.PinEvent.FromViewer event = new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.GetSelectedPinResponse, pinId);
                LmvViewerBus.bus.post(event);
            }

            /**
             * Copies all three part lists and the camera JSON by reference. The arrays may be
             * null, replacing the empty defaults.
             */
            public static void postObjectSelected(long[] partIds, long[] hiddenPartsIds, long[] isolatePartsIds, String cameraJson) {
                LmvViewerBus.PinEvent.FromViewer event = new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.ObjectSelected);
                event.partIds = partIds;
                event.isolatePartsIds = isolatePartsIds;
                event.hiddenPartsIds = hiddenPartsIds;
                event.cameraJson = cameraJson;
                // Posts through LmvFragment.getEventBus() instead of the static bus field that
                // every other helper here uses.
                LmvFragment.getEventBus().post(event);
            }

            /**
             * Reports that a pin was given a new part; only pinId is set, and partIds stays empty.
             */
            public static void postPinOnPartSelected(int pinId) {
                LmvViewerBus.PinEvent.FromViewer event = new LmvViewerBus.PinEvent.FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION.PinOnPartSelected, pinId);
                LmvViewerBus.bus.post(event);
            }

            public FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION action) {
                super(action);
            }

            public FromViewer(LmvViewerBus.PinEvent.FromViewer.ACTION action, int pinId) {
                super(action, pinId);
            }

            /**
             * Viewer components fire OnClick and other events after happening. 
             * These are broadcast on the event bus.
             */
            public enum ACTION {
                /**
                 * User has selected a new part for the current pin. Pin ID will be included.
                 */
                PinOnPartSelected,
                /**
                 * Response to GetSelectedPin. Includes the currently-selected pin.
                 */
                GetSelectedPinResponse,
                PointSelected,
    
                /**
                 * User selected a new object, and no pin was involved (not pin insertion)
                 */
                ObjectSelected,
            }
        }

        /**
         * Viewer components fire OnClick and other events after happening. 
         * These are broadcast on the event bus.
         */
        public static class ToViewer extends LmvViewerBus.PinEvent<LmvViewerBus.PinEvent.ToViewer.ACTION> {

            /**
             * Each helper posts a bare command. Only postRemoveMarkupPinById sets pinId, so every
             * other command leaves pinId at -1 and the arrays empty.
             */
            public static void postClearMarkupPinSelection() {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.ClearMarkupPinSelection));
            }

            public static void postClearMarkupSvg() {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.ClearMarkupSvg));
            }

            public static void postDeselectMarkupTool() {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.DeselectMarkupTool));
            }

            public static void postHideAllPins() {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.HideAllPins));
            }

            public static void postRemoveMarkupPinById(int pinId) {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.RemoveMarkupPinById, pinId));
            }

            public static void postShowAllPins() {
                LmvViewerBus.bus.post(new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.ShowAllPins));
            }

            /**
             * Sorts a pin by which data it carries. Events from this class's own helpers have
             * empty partIds and null pointsArray, so they return SVG unless a caller fills those
             * fields before posting.
             */
            public LmvViewerBus.PinEvent.ToViewer.PIN_TYPE getPinType() {
                // possibilities: point only, part only, part+point; anything else is an SVG.
                if (partIds != null && partIds.length > 0 && getPartId() != NO_PART) {
                    // Part branch: partIds {9} with points {1,2,3} gives PartWPoint, and partIds
                    // {9} with no points gives PartOnly.
                    if (pointsArray != null && pointsArray.length > 0)
                        return LmvViewerBus.PinEvent.ToViewer.PIN_TYPE.PartWPoint;
                    else
                        return LmvViewerBus.PinEvent.ToViewer.PIN_TYPE.PartOnly;
                } else {
                    // Reached when there is no real part id, including partIds {-1}, since
                    // getPartId then equals NO_PART. Any points make it PointOnly; otherwise it is
                    // SVG.
                    if (pointsArray != null && pointsArray.length > 0)
                        return LmvViewerBus.PinEvent.ToViewer.PIN_TYPE.PointOnly;
                    else
                        return LmvViewerBus.PinEvent.ToViewer.PIN_TYPE.SVG;
                }
            }

            public ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION action) {
                super(action);
            }

            public ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION action, int pinId) {
                super(action, pinId);
            }

            /**
             * Viewer components fire OnClick and other events after happening. 
             * These are broadcast on the event bus.
             */
            public enum ACTION {
                /**
                 * Add a markup pin at the currently-selected point (or at the centerpoint of the screen)
                 */
                AddMarkupPinAtSelection,
    
                /**
                 * Select a pin, given its Id
                 */
                SelectMarkupPinById,
    
                /**
                 * Visually de-select the selected pin. This does not affect data model or pin selection.
                 */
                ClearMarkupPinSelection,
    
                /**
                 * Clear the currently-drawn markup SVG
                 */
                ClearMarkupSvg,
    
                /**
                 * Disable markup drawing. This turns off the "start" ability so the models
                 * no longer respond to our drawing.
                 */
                DeselectMarkupTool,
    
                /**
                 * Remove a previously-added pin
                 */
                RemoveMarkupPinById,
    
                /**
                 * Remove all visible pins. This only takes place in the viewer and doesn't affect
                 * the model.
                 */
                RemoveAllPins,

                /**
                 * Hides a pin by id
                 */
                HidePin,

                /**
                 * Shows a pin by id
                 */
                ShowPin,

                /**
                 * Hides all pins
                 */
                HideAllPins,

                /**
                 * Shows all pins
                 */
                ShowAllPins,

                /**
                 * Gets the currently selected pin. Viewer is expected to post a GetSelectedPinResponse with results
                 * of the call.
                 */
                GetSelectedPin,
    
                /**
                 * Add a markup pin
                 */
                AddMarkupPin,
            }

            /**
             * Result type of getPinType; exactly one value is returned per event.
             */
            public enum PIN_TYPE {
                PointOnly,        // Standalone point only pin
                PartOnly,        // Standalone part only pin
                PartWPoint,        // Pin attached to a part with origin point
                SVG,            // Markup SVG loaded
            }
        }
    }

    /**
     * View-cube command whose payload depends on action: SelectViewOption uses touchLocation,
     * SetViewOption uses viewOption, and Show and Hide use neither.
     */
    public static class ViewCubeEvent implements Serializable {
        private static final long serialVersionUID = 319073220605813276L;
        public final LmvViewerBus.ViewCubeEvent.ACTION action;
        /**
         * Boxed Float[] and Integer are used so that null can mark "not given" for actions that do
         * not use them.
         */
        public final Float[] touchLocation;
        public final Integer viewOption;

        /**
         * Payload-free form used by Show and Hide; both payload fields are null.
         */
        public ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION action) {
            this(action, null, null);
        }

        public ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION action, Float[] touchLocation, Integer viewOption) {
            this.action = action;
            this.touchLocation = touchLocation;
            this.viewOption = viewOption;
        }

        public static void postHideViewCube() {
            LmvViewerBus.bus.post(new LmvViewerBus.ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION.HideViewCube));
        }

        /**
         * Boxes the screen point into a two-element array {x, y}. For example, (120.5, 300.0)
         * becomes {120.5f, 300.0f}; viewOption is null because the viewer picks the option from
         * the location.
         */
        public static void postSelectViewOption(float x, float y) {
            Float[] touchLocation = {Float.valueOf(x), Float.valueOf(y)};
            LmvViewerBus.bus.post(new LmvViewerBus.ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION.SelectViewOption, touchLocation, null));

        }

        /**
         * Passes the index through and leaves touchLocation null. A null viewIndex is posted
         * unchanged.
         */
        public static void postSetViewOption(Integer viewIndex) {
            LmvViewerBus.bus.post(new LmvViewerBus.ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION.SetViewOption, null, viewIndex));
        }

        public static void postShowViewCube() {
            LmvViewerBus.bus.post(new LmvViewerBus.ViewCubeEvent(LmvViewerBus.ViewCubeEvent.ACTION.ShowViewCube));
        }

        public enum ACTION {
            /**
             * Shows the ViewCube
             */
            ShowViewCube,
    
            /**
             * Hides the ViewCube
             */
            HideViewCube,
    
            /**
             * Selects a view option, by x/y. The viewer chooses which one is selected.
             */
            SelectViewOption,
    
            /**
             * Selects a view option, by integer representation.
             */
            SetViewOption,
        }
    }

    /**
     * Walk-mode event. walking and isEmbedded have meaning only for WalkStatusChanged.
     */
    public static class WalkthroughEvent implements Serializable {
        public final LmvViewerBus.WalkthroughEvent.ACTION action;
        /**
         * Both default to false, so a DisableWalkthrough event reads as not walking and not
         * embedded.
         */
        public boolean walking, isEmbedded;

        public WalkthroughEvent(LmvViewerBus.WalkthroughEvent.ACTION action) {
            this.action = action;
        }

        /**
         * Chains to the one-argument constructor for the action, then sets both flags.
         */
        public WalkthroughEvent(LmvViewerBus.WalkthroughEvent.ACTION action, boolean walking, boolean isEmbedded) {
            this(action);
            this.walking = walking;
            this.isEmbedded = isEmbedded;
        }

        public static void postDisableWalkthrough() {
            LmvViewerBus.bus.post(new LmvViewerBus.WalkthroughEvent(LmvViewerBus.WalkthroughEvent.ACTION.DisableWalkthrough));
        }

        /**
         * Reports the new walk state, for example (true, false) when walking starts outside
         * embedded mode.
         */
        public static void postWalkStatusChanged(boolean walking, boolean isEmbedded) {
            LmvViewerBus.bus.post(new LmvViewerBus.WalkthroughEvent(LmvViewerBus.WalkthroughEvent.ACTION.WalkStatusChanged, walking, isEmbedded));
        }

        public enum ACTION {
            /**
             * Posted to ask to go back into normal 3d mode (disabling walk)
             */
            DisableWalkthrough,
            /**
             * Posted to signal that the walk mode has just changed
             */
            WalkStatusChanged,
        }
    }

    /**
     * Two-step text markup: postPromptTextMarkup posts where text is wanted, and postAddTextMarkup
     * later posts the text for that same spot.
     */
    public static class TextMarkupEvent implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances compatible across edits to this
         * class.
         */
        private static final long serialVersionUID = 8829392066696208605L;
        public final ACTION action;
        public String text;
        /**
         * No helper here sets color or size, so both stay 0 in events posted by this class.
         */
        public int color, size;
        /**
         * The screen location as a support-library Pair of boxed doubles; it is null unless a
         * helper sets it.
         */
        public Pair<Double, Double> coordinates;

        public TextMarkupEvent(ACTION action) {
            this.action = action;
        }

        /**
         * Takes the earlier prompt event so the text lands at the prompted location. The
         * coordinates Pair is shared by reference, not copied. A null promptEvent throws
         * NullPointerException before anything is posted.
         */
        public static void postAddTextMarkup(TextMarkupEvent promptEvent, String text) {
            TextMarkupEvent event = new TextMarkupEvent(ACTION.AddTextMarkup);
            event.coordinates = promptEvent.coordinates;
            event.text = text;
            LmvViewerBus.bus.post(event);
        }

        /**
         * The doubles are autoboxed into the Pair; text stays null until the AddTextMarkup step.
         */
        public static void postPromptTextMarkup(double x, double y) {
            TextMarkupEvent event = new TextMarkupEvent(ACTION.PromptTextMarkup);
            event.coordinates = new Pair<Double, Double>(x, y);
            LmvViewerBus.bus.post(event);

        }

        /**
         * Events with action PromptTextMarkup carry only coordinates; events with AddTextMarkup
         * carry coordinates and text.
         */
        public enum ACTION {
            PromptTextMarkup,    // Move to "text entry mode", where we prompt for text to add at the current mark location
            AddTextMarkup,
        }
    }
}
