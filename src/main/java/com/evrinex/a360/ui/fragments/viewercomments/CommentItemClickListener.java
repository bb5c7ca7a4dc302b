/*
 * Handles a tap on a comment row in the viewer's list. The tap acts only when the comment is not
 * blocked, belongs to the version being viewed, and both it and the adapter have a sheet GUID. On
 * the current sheet it shows all parts and builds a ToViewer pin-selection event from the
 * comment's LMV object info. It then posts that event with any isolations and hides, and on a
 * first tap either opens an attachment or moves the camera before highlighting the row. A comment
 * on another sheet instead raises a dialog whose buttons go to SheetChangeListener or
 * NoDialogListener.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.controller.events.DisplayImageEvent;
import com.evrinex.a360.utils.AnalyticsHelper;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.LmvViewerBus.PinEvent.ToViewer;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo.CommentObjectTypeEnum;

final class CommentItemClickListener implements View.OnClickListener {

		final CommentListAdapter adapter;

		final FileCommentEntity comment;

		/**
		 * Ctor.
		 * @param adapter
		 *            adapter.
		 * @param comment
		 *            comment.
		 */
		CommentItemClickListener(
				final CommentListAdapter adapter,
				final FileCommentEntity comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		@Override
		public final void onClick(final View view) {
			if (!comment.isBlocked) {
				// A tap on the comment already highlighted counts as a repeat: it still re-selects
				// the pin and re-applies visibility, but skips analytics, attachment or camera
				// handling and highlighting.
				boolean firstHighlightAction = !comment.id
						.equals(adapter.highlightedCommentId);
				if (firstHighlightAction) {
					// The first tap is tracked here, before the version and sheet checks, so it is
					// recorded even when the comment is on another version or sheet.
					AnalyticsHelper.trackCommentSelect(adapter.context, comment,
							R.string.analytics_value_source_list);
				}
				// only handle comments that belong to the version being viewed
				if (comment.versionId != null
						&& comment.versionId
								.equals(adapter.versionId)) {
					// The index is taken here and passed to highlightEntity together with the
					// comment further down.
					int commentIndex = adapter
							.indexOfEntity(comment);
					// check if the comment is associated to a different sheet than the one currently being viewed.
					if (adapter.sheetGuid != null
							&& comment.sheetGuid != null) {
						if (adapter.sheetGuid
								.equals(comment.sheetGuid)) {
							// show all parts before applying the comment's isolations and hides
							if (adapter.pinProviderRef != null
									&& adapter.pinProviderRef
											.get() != null
									&& adapter.pinProviderRef
											.get()
											.getAllParts() != null) {
								// Showing every part first means the isolations and hides applied
								// below start from a fully visible model.
								long[] allIds = AppUtils
										.toPrimitiveLongs(adapter.pinProviderRef
												.get()
												.getAllParts());
								LmvInteractions.PartVisibilityEvent
										.postShowAllEvent(
												EventOrigin.Comment,
												allIds);
							}
							// The pin is addressed by the comment's index, the same value
							// CommentDeleteCallback uses to remove the pin.
							ToViewer pinSelectionEvent = new ToViewer(
									ToViewer.ACTION.SelectMarkupPinById);
							pinSelectionEvent.pinId = comment.index;
							// If this comment is associated to geometry, collect the relevant selection, isolations and hides.
							if (comment.fileCommentObjectInfo != null
									&& comment.fileCommentObjectInfo
											.size() > 0) {
								// Only LMV-type object infos are read; if several have type 0,
								// each later one that supplies a list replaces the partIds,
								// isolatePartsIds or hiddenPartsIds set by an earlier one.
								for (FileCommentObjectInfo fileCommentObject : comment
										.getObjectInfo(CommentObjectTypeEnum.ID_TYPE_LMV)) {
									if (fileCommentObject != null && fileCommentObject.type != null
											&& fileCommentObject.type.intValue() == 0) {
										// Selected object. Only use the first object that is part of the component
										if (fileCommentObject.id != null
												&& fileCommentObject.id
														.size() > 0) {
											// Only the first id is used, so an id list of "42" and
											// "43" selects part 42 alone.
											String commentPartId = fileCommentObject.id
													.get(0);
											new StringBuilder("Selected pin ")
													.append(comment.id)
													.append(" is related to object ")
													.append(commentPartId);
											// If the id does not parse as a long, the exception is
											// caught and the pin is still selected, just without a
											// part id.
											try {
												long lmvObjectId = Long
														.parseLong(commentPartId);
												pinSelectionEvent.partIds = new long[] { lmvObjectId };
											} catch (NumberFormatException e) {
												new StringBuilder("Part ID ")
														.append(commentPartId)
														.append("is not long");
											}
										}
										// isolated objects
										if (fileCommentObject.isolated != null
												&& fileCommentObject.isolated
														.size() > 0) {
											// The isolated ids are strings and are converted one
											// by one into a same-sized array, so "7" and "9"
											// become {7, 9}.
											long[] isolatedIds = new long[fileCommentObject.isolated
													.size()];
											for (int j = 0; j < fileCommentObject.isolated
													.size(); j++) {
												isolatedIds[j] = Long
														.valueOf(fileCommentObject.isolated
																.get(j));
											}
											pinSelectionEvent.isolatePartsIds = isolatedIds;
										}
										// hidden objects
										if (fileCommentObject.hidden != null
												&& fileCommentObject.hidden
														.size() > 0) {
											// Hidden ids are converted the same way as the
											// isolated ones.
											long[] hiddenIds = new long[fileCommentObject.hidden
													.size()];
											for (int j = 0; j < fileCommentObject.hidden
													.size(); j++) {
												hiddenIds[j] = Long
														.valueOf(fileCommentObject.hidden
																.get(j));
											}
											pinSelectionEvent.hiddenPartsIds = hiddenIds;
										}
									}
								}
							}
							// actually select the pin
							LmvViewerBus.getInstance()
									.post(pinSelectionEvent);
							// now make the isolations and hidings
							if (pinSelectionEvent.isolatePartsIds.length > 0) {
								// Isolations and hides are posted after the selection event, and
								// only when their arrays are non-empty.
								LmvInteractions.PartIsolationEvent
										.postIsolationEvent(
												EventOrigin.Comment,
												pinSelectionEvent.isolatePartsIds);
							}
							if (pinSelectionEvent.hiddenPartsIds.length > 0) {
								LmvInteractions.PartVisibilityEvent
										.postHidePartEvent(
												EventOrigin.Comment,
												pinSelectionEvent.hiddenPartsIds);
							}
							// The previous highlight and markup SVG are cleared on every handled
							// tap, repeat taps included, before any new highlight is set.
							adapter.clearHighlight();
							ToViewer
									.postClearMarkupSvg();
							if (firstHighlightAction) {
								// The three cases chosen here skip the camera move; an exploded
								// comment falls into them only while the adapter's explodedEnabled
								// is false.
								if ((comment.isExploded() && !adapter.explodedEnabled)
										|| comment
												.isSectionComment()
										|| comment
												.isImageAttachmentCommentWithoutMessage()) {
									// non-orienting comment- open the attachment
									if (comment
											.containsAttachments()) {
										// If such a comment has no attachment, nothing happens
										// here beyond the highlight that follows.
										DisplayImageEvent
												.postDisplayImage(comment
														.getAttachment().url);
									}
								} else {
									// comment with some camera positioning data.  Position the camera with the data
									adapter.postCameraChange(comment);
								}
								// highlight the comment
								adapter.highlightEntity(
										comment, commentIndex);
							}
						} else {
							// no, display a dialog box to give the user an opportunity to
							// change sheets if they desire
							new AlertDialog.Builder(
									adapter.context)
									.setMessage(
											R.string.comments_comment_to_a_different_sheet)
									.setPositiveButton(
											R.string.yes,
											new SheetChangeListener(
													adapter,
													comment))
									.setNegativeButton(
											R.string.no,
											new NoDialogListener(
													adapter))
									.show();
						}
					}
				}
			}
		}
	}
