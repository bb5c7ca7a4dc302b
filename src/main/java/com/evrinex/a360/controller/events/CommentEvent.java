/*
 * Creates comment-workflow events and posts them on the shared CommentsBus, one static method per
 * event type. Object-selection events also carry three part-id arrays from the viewer.
 * requestCurrentCamera passes those arrays back to the viewer bus to ask for the current camera.
 */
package com.evrinex.a360.controller.events;

import com.evrinex.lmv.controller.LmvViewerBus;

public final class CommentEvent extends BaseEvent<CommentEventType> {
    /**
     * These three arrays are assigned by reference from the viewer event, so they share contents
     * with it. They are null on every event type except ObjectSelection.
     */
    public long[] hiddenPartIds;
    public long[] isolatePartIds;
    public long[] partIds;

    /**
     * Private, so events can only be created and posted through the static methods below.
     */
    private CommentEvent(CommentEventType type) {
        super(type);
    }

    public static void postCreationStarting()
    {
        CommentsBus.instance.post(new CommentEvent(CommentEventType.CommentCreationStarting));
    }

    /**
     * Posts nothing on CommentsBus. It sends a camera request on the viewer bus with Object as the
     * source, and the arrays go in the order parts, isolated, hidden.
     */
    public static void requestCurrentCamera(CommentEvent event)
    {
        LmvViewerBus.CameraEvent.ToViewer.postRequestCurrentCamera(LmvViewerBus.CameraEvent.Source.Object, event.partIds, event.isolatePartIds, event.hiddenPartIds);
    }

    public static void postObjectSelection(LmvViewerBus.PinEvent.FromViewer viewerEvent)
    {
        CommentEvent event = new CommentEvent(CommentEventType.ObjectSelection);
        event.hiddenPartIds = viewerEvent.hiddenPartsIds;
        event.isolatePartIds = viewerEvent.isolatePartsIds;
        event.partIds = viewerEvent.partIds;
        CommentsBus.instance.post(event);
    }

    /**
     * A true result posts CommentCreationSuccess, and a false result posts CommentCreationFailure.
     */
    public static void postCreationResult(boolean success) {
        if (success) {
            CommentsBus.instance.post(new CommentEvent(CommentEventType.CommentCreationSuccess));
            return;
        } else {
            CommentsBus.instance.post(new CommentEvent(CommentEventType.CommentCreationFailure));
        }
    }

    public static void postCreationCanceled()
    {
        CommentsBus.instance.post(new CommentEvent(CommentEventType.CommentCreationCanceled));
    }

    public static void postCommentPosted()
    {
        CommentsBus.instance.post(new CommentEvent(CommentEventType.CommentPosted));
    }

    public static void postPointSelectionSkipped()
    {
        CommentsBus.instance.post(new CommentEvent(CommentEventType.PointSelectionSkipped));
    }

}
