/*
 * Shows the comment list for one sheet and keeps the viewer's markup pins in step with it. When
 * the comments change, onCommentsChanged walks the old and new lists by creation time and queues
 * events to add or remove pins. flushPinEvents posts these on the viewer bus only while
 * pendingEmptyState and arePinsShowing both hold; until then they wait in two queues. A flush is
 * tried after each queued event, in updateUi and in markEmptyPending. updateUi also starts SVG
 * downloads for markup comments of the current version, and a point, object or part pin selected
 * in the viewer clears the shown markup SVG.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import com.evrinex.a360.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.FromViewer;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.ToViewer;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.DownloadMarkupData;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentPointInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;

public final class ViewerCommentsFragment extends BaseViewerCommentsFragment {

    /**
     * Events waiting for flushPinEvents; adds are posted before removes, and both queues are
     * cleared together.
     */
    private LinkedList<ToViewer> pendingAddPins = new LinkedList<>();
    private LinkedList<ToViewer> pendingRemovePins = new LinkedList<>();

    public static ViewerCommentsFragment newInstance(SheetEntity sheetEntity, String fileGuid, String versionId, boolean enableMarkups, boolean enableMarkupCreation) {
        return (ViewerCommentsFragment) putArguments(new ViewerCommentsFragment(), sheetEntity, fileGuid, versionId, enableMarkups, enableMarkupCreation);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_viewer_comments;
    }

    @Override
    protected void onCommentsChanged(LinkedList<FileCommentEntity> newComments, LinkedList<FileCommentEntity> oldComments) {
        // This is a naive implementation of the algorithm to detect differences between the lists

        int oldIndex = 0;
        int newIndex = 0;
        // merge both lists by creation time to find added and removed comments
        while (true) {
            // The walk treats both lists as ordered newest first by createdMs. Equal timestamps
            // mean the same comment. An old entry newer than the current new one was removed;
            // otherwise the new one was added. Example: old [300,200,100] and new [300,100] match
            // 300, remove 200, match 100, then both end. A null old list counts as empty, so every
            // new comment is queued for adding.
            FileCommentEntity oldEntity = oldComments == null || oldIndex >= oldComments.size() ? null : oldComments.get(oldIndex);
            FileCommentEntity newEntity = newIndex >= newComments.size() ? null : newComments.get(newIndex);
            // advance the internal indexes, until the comment entities timestamps match
            if (oldEntity == null && newEntity == null) {
                return;
            } else if (oldEntity == null) {
                // added new comment
                queueAddPin(newEntity);
                ++newIndex;
            } else if (newEntity == null) {
                // removed old comment
                queueRemovePin(oldEntity);
                ++oldIndex;
            } else if (oldEntity.createdMs.equals(newEntity.createdMs)) {
                ++oldIndex;
                ++newIndex;
            } else if (oldEntity.createdMs > newEntity.createdMs) {
                queueRemovePin(oldEntity);
                ++oldIndex;
            } else {
                queueAddPin(newEntity);
                ++newIndex;
            }
        }
    }

    @Override
    protected void updateUi() {
        // Flushing first lets queued pins go out whenever the UI refreshes.
        flushPinEvents();

        if (shouldShowMarkup && comments != null && comments.size() > 0) {

            ArrayList<DownloadMarkupData> markupData = new ArrayList<DownloadMarkupData>();

            for (FileCommentEntity fileCommentEntity : comments) {

                //only downloads the markup data if it matches the current version
                if (fileCommentEntity.isMarkupComment() && fileCommentEntity.versionId.equals(versionId)) {

                    markupData.add(fileCommentEntity.downloadMarkupData);

                }
            }

            // The download service starts only when there is something to fetch.
            if(markupData.size() > 0)
            {
                FileCommentsService.startDownloadSvgs(getContext(), markupData);
            }
        }


    }


    private void queueAddPin(FileCommentEntity entity) {
        // Only comments on this sheet that have a part or a point get a pin, and the event's pinId
        // is the comment's index.
        if (entity != null && entity.sheetGuid != null && entity.sheetGuid.equals(sheetGuid) && (entity.hasLmvPart() || entity.hasPoint())) {
            ToViewer toViewerEvent = new ToViewer(ToViewer.ACTION.AddMarkupPin);
            toViewerEvent.pinId = entity.index;
            if (entity.fileCommentObjectInfo != null) {
                for (FileCommentObjectInfo fciObject : entity.fileCommentObjectInfo) {
                    // A null type maps to -1 and is ignored. For type 0 with an LMV object, the
                    // first id becomes the only part id. A part id that is not a number drops the
                    // pin.
                    switch (fciObject.type != null ? fciObject.type : -1) {
                        case 0:
                            if (fciObject.isObjectTypeLmv()) {
                                if (fciObject.id != null && fciObject.id.size() > 0) {
                                    try {
                                        toViewerEvent.partIds = new long[]{Long.valueOf(fciObject.id.get(0))};
                                    } catch (NumberFormatException e) {
                                        // the comment part id cannot be parsed into a number
                                        // it is impossible to add the pin to the viewer
                                        return;
                                    }
                                }
                            }
                            break;
                        default:
                            break;

                    }

                }
            }

            if (entity.fileCommentPointInfo != null) {
                for (FileCommentPointInfo fciPoint : entity.fileCommentPointInfo) {
                    // Each point needs at least three coordinates, parsed as x, y and z, and a
                    // later point overwrites an earlier one. A shorter id list drops the whole
                    // pin.
                    if (fciPoint.id != null && fciPoint.id.size() > 2) {
                        toViewerEvent.pointsArray = new float[]{
                                Float.parseFloat(fciPoint.id.get(0)),
                                Float.parseFloat(fciPoint.id.get(1)),
                                Float.parseFloat(fciPoint.id.get(2)),
                        };
                    } else {
                        // the data model was not correctly parsed
                        // it is impossible to add the pin to the viewer
                        return;
                    }
                }
            }

            pendingAddPins.addLast(toViewerEvent);
        }
        // The flush runs even when nothing was queued, so earlier events go out once allowed.
        flushPinEvents();
    }

    private void queueRemovePin(FileCommentEntity oldEntity) {
        // Removal is queued only for comments on this sheet that have object info; the viewer
        // removes the pin by its id.
        if (oldEntity != null && oldEntity.fileCommentObjectInfo != null && oldEntity.fileCommentObjectInfo.size() > 0
                && oldEntity.sheetGuid != null && oldEntity.sheetGuid.equals(sheetGuid)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Removing pin ").append(oldEntity.index);
            ToViewer toViewerEvent = new ToViewer(ToViewer.ACTION.RemoveMarkupPinById);
            toViewerEvent.pinId = oldEntity.index;
            pendingRemovePins.add(toViewerEvent);
        }

        flushPinEvents();
    }

    private void flushPinEvents() {
        // Both flags come from the base class; until both are true, events stay queued in order.
        if (pendingEmptyState && arePinsShowing) {
            for (ToViewer toViewer : pendingAddPins) {
                LmvViewerBus.getInstance().post(toViewer);
            }
            for (ToViewer toViewer : pendingRemovePins) {
                LmvViewerBus.getInstance().post(toViewer);
            }
            pendingAddPins.clear();
            pendingRemovePins.clear();
        }
    }

    @Override
    public void markEmptyPending() {
        // Flushing after the base call lets held-back events go out if the flags now allow it.
        super.markEmptyPending();
        flushPinEvents();
    }

    /**
     * Otto subscriber for pin events from the viewer: selecting a point, an object or a part pin
     * clears any markup SVG shown.
     */
    @Subscribe
    public void performPinActionFromViewer(FromViewer fromViewerEvent) {
        switch (fromViewerEvent.action) {
            // when the user interacts with something that is not a markup we have to clear the markup svg
            case PointSelected:
            case ObjectSelected:
            case PinOnPartSelected:

                ToViewer.postClearMarkupSvg();
                break;
            default:
                break;
        }

    }
}
