package com.evrinex.a360.ui.fragments.markup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.a360.ui.activities.viewer.controls.ToastLength;
import com.evrinex.a360.ui.fragments.dialogs.share.ScreenshotShareFragment;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.DurationBucket;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.intentaccessor.ServiceCallback;
import com.evrinex.lmv.controller.LmvViewerBus.MarkupEvent;
import com.evrinex.lmv.controller.LmvViewerBus.TextMarkupEvent;
import com.evrinex.lmv.ui.fragments.LmvFragment;
import com.evrinex.lmv.ui.fragments.LmvFragment.ViewerToolEnum;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * Presents the main screen for markup creation and handles the incoming/outgoing events for this flow
 */
public final class MarkupFragment extends MarkupFragmentBase {

    private Integer toolAnalyticsRes;
    private Integer colorAnalyticsRes;
    private Integer sizeAnalyticsRes;
    protected SheetEntity sheetEntity;
    protected String versionId;
    private long startTime;
    private boolean commentsEnabled;
    /* Additional parameters to be included in all markup-related analytics events */
    private HashMap<String, String> analyticsParams;

    /**
     * Returns a new instance of {@link MarkupFragment}.
     * @param sheetEntity sheet entity that owns the screenshot to be used in markup
     * @param versionId version id within which the markup was created, can be null
     * @param commentsEnabled if true it sends the markup and screenshot to the comments service otherwise opens ScreenshotShare Fragment
     * @param analyticsParams additional HashMap with parameters to be used in all markup-related analytics events
     */
    @NonNull
    public static MarkupFragment newInstance(@NonNull final SheetEntity sheetEntity,
                                             @Nullable final String versionId,
                                             final boolean commentsEnabled,
                                             @Nullable final HashMap<String, String> analyticsParams) {

        final MarkupFragment fragment = new MarkupFragment();

        final Bundle args = new Bundle();
        // These keys must match the ones read in onViewCreated and showsShareButton. A null
        // versionId is stored under its key with a null value.
        args.putSerializable("ARGS_SHEET_ENTITY", sheetEntity);
        args.putSerializable("ARGS_VERSION_ID", versionId);
        args.putSerializable("ARGS_COMMENTS_ENABLED", commentsEnabled);
        args.putSerializable("ARGS_ANALYTICS_PARAMS", analyticsParams);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Helper method that tracks the provided analytics event
     * @param eventNameRes resource id of the event name from the strings.xml
     * @param paramsMap parameters map describing the event
     */
    private void trackAnalyticsEvent(@StringRes final int eventNameRes,
                                     @Nullable final HashMap<String, String> paramsMap) {
        Analytics.logEvent(getContext(), TrackingMode.MODE_ONE, eventNameRes, paramsMap);
    }

    /**
     * Helper method for analytics that is tracking the values of the "save" event
     * @param targetRes resource id pointing to the save target's category
     */
    private void trackSaveTarget(@StringRes final int targetRes) {

        // The base params are copied so per-event keys never leak into the shared map used by
        // other events.
        final HashMap<String, String> analyticsParamsMap = new HashMap<String, String>(analyticsParams);
        analyticsParamsMap.put(getString(R.string.analytics_key_target), getString(targetRes));

        trackAnalyticsEvent(R.string.analytics_event_name_markup_save, analyticsParamsMap);
    }

    /**
     * Helper method for analytics that is tracking the values of a simple action (also named event)
     * @param eventNameRes resource id of the event name from the strings.xml
     * @param actionRes resource id of the action name from strings.xml
     */
    final void trackActionEvent(@StringRes final int eventNameRes,
                                @StringRes final int actionRes) {

        // The base params are copied so the action key stays local to this event.
        final HashMap<String, String> analyticsParamsMap = new HashMap<String, String>(analyticsParams);
        analyticsParamsMap.put(getString(R.string.analytics_key_action), getString(actionRes));

        // send the event as analytics
        trackAnalyticsEvent(eventNameRes, analyticsParamsMap);
    }

    @Override
    protected final void onHistoryAction(final int action) {

        // track the Undo & Redo buttons
        trackActionEvent(R.string.analytics_event_name_markup_undo_redo,
                         ((action == HistoryAction.UNDO) ? R.string.analytics_value_markup_undo
                                                         : R.string.analytics_value_markup_redo));

        // Any action other than UNDO is tracked as redo above, but only UNDO and REDO post to LMV.
        switch (action) {
            case HistoryAction.UNDO:
                MarkupEvent.postUndo();
                break;
            case HistoryAction.REDO:
                MarkupEvent.postRedo();
                break;
        }
    }

    @Override
    protected final void onBrushSizeChanged(final int size,
                                            @StringRes final int analyticsRes) {
        // remember the values to be used by analytics
        sizeAnalyticsRes = analyticsRes;

        // tell LMV Viewer to change the brush size
        MarkupEvent.postChangeSize(size);
    }

    @Override
    protected final void onToolChanged(final int tool) {
        // remember the values to be used by analytics
        ViewerToolEnum viewerTool = null;
        // For an unrecognised tool, viewerTool stays null and the previous tool analytics value is
        // kept.
        switch (tool) {
            case MarkupTool.PEN:
                viewerTool = ViewerToolEnum.TOOL_REDLINE_PEN;
                toolAnalyticsRes = R.string.analytics_value_markup_tool_pen;
                break;
            case MarkupTool.TEXT:
                viewerTool = ViewerToolEnum.TOOL_REDLINE_TEXT;
                toolAnalyticsRes = R.string.analytics_value_markup_tool_text;
                break;
            case MarkupTool.ARROW:
                viewerTool = ViewerToolEnum.TOOL_REDLINE_LINE_ARROW;
                toolAnalyticsRes = R.string.analytics_value_markup_tool_arrow;
                break;
            case MarkupTool.RECTANGLE:
                viewerTool = ViewerToolEnum.TOOL_REDLINE_RECTANGLE;
                toolAnalyticsRes = R.string.analytics_value_markup_tool_rectangle;
                break;
        }

        // tell LMV Viewer to change the tool
        MarkupEvent.postStart(viewerTool);
    }

    @Override
    protected final void onBrushColorChanged(final int color,
                                             @StringRes final int analyticsRes) {
        // remember the values to be used by analytics
        colorAnalyticsRes = analyticsRes;

        // tell LMV Viewer to change the brush color
        MarkupEvent.postChangeColor(color);
    }

    @Override
    protected final boolean showsShareButton() {
        final Bundle args = getArguments();
        // With no arguments or no flag, no share button is shown, because comments are then
        // treated as enabled.
        return ((null != args) &&
                (args.containsKey("ARGS_COMMENTS_ENABLED")) &&
                (!args.getBoolean("ARGS_COMMENTS_ENABLED")));
    }

    @Override
    public final void exitMarkup() {
        closeWithConfirmation(new MarkupExitListener() {
            @Override
            public void onExitAllowed() {
                // track the "Discard" button on the Exit dialog
                trackActionEvent(R.string.analytics_event_name_markup_cancel,
                                 R.string.analytics_value_markup_action_discard);

                com.evrinex.a360.controller.events.MarkupEvent.postCreationCanceled();
            }

            @Override
            public void onDiscardConfirmed() {
                // track the "Continue" button on the Exit dialog
                trackActionEvent(R.string.analytics_event_name_markup_cancel,
                                 R.string.analytics_value_markup_action_continue);
            }
        });
    }

    @Override
    public final void saveMarkup() {
        // tells the LMV Viewer to convert the markup to SVG
        MarkupEvent.postConvertToSvg();
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register this fragment with the LMV event bus to receive responses from LMV
        LmvFragment.getEventBus().register(this);

        // The undo history is cleared when the fragment is created, so undo cannot reach strokes
        // from an earlier session.
        MarkupEvent.postClearUndo();
    }

    @Override
    public final void onDestroy() {
        // unregister this fragment from the LMV event bus
        LmvFragment.getEventBus().unregister(this);

        // restore touch handling
        MarkupEvent.postRestoreTouchHandling();

        // The fragment unregisters and restores touch handling before the base class tears down.
        super.onDestroy();
    }

    @Subscribe
    public final void onMarkupEvent(@NonNull MarkupEvent event) {
        switch (event.action) {
            case MarkupChanged:
                final HashMap<String, String> analyticsParamsForChanges = new HashMap<String, String>(analyticsParams);
                // The "use" event is sent only once the tool, color and size have each been
                // reported at least once. Until then, changes update the undo/redo buttons without
                // any analytics.
                if ((toolAnalyticsRes != null) &&
                    (colorAnalyticsRes != null) &&
                    (sizeAnalyticsRes != null)) {
                    analyticsParamsForChanges.put(getString(R.string.analytics_key_tool), getString(toolAnalyticsRes));
                    analyticsParamsForChanges.put(getString(R.string.analytics_key_color), getString(colorAnalyticsRes));
                    analyticsParamsForChanges.put(getString(R.string.analytics_key_size), getString(sizeAnalyticsRes));

                    // send the event as analytics
                    trackAnalyticsEvent(R.string.analytics_event_name_markup_use, analyticsParamsForChanges);
                }
                // Undo and redo availability comes from LMV's report, so the buttons follow the
                // viewer's history rather than local state.
                setToolsEnabled(event.hasUndo, event.hasRedo);
                break;

            case ConvertedToSvg:
                final HashMap<String, String> analyticsParamsForConverted = new HashMap<String, String>(analyticsParams);
                // Elapsed whole seconds since the session start, truncated: 95,400 ms becomes 95.
                // The bucket and the exact value are both reported.
                final int finalTime = (int)((System.currentTimeMillis() - startTime) / 1000L);
                analyticsParamsForConverted.put(getString(R.string.analytics_key_time), DurationBucket.shortDurationBucket(finalTime));
                analyticsParamsForConverted.put(getString(R.string.analytics_key_time_actual), String.valueOf(finalTime));

                // send the event as analytics
                trackAnalyticsEvent(R.string.analytics_event_name_markup_time, analyticsParamsForConverted);

                // if comments are enabled: creates a new comment for the current file & guid (and maybe markup) that comes with the event
                if (commentsEnabled) {

                    // The comment button is disabled before the request is sent, so one conversion
                    // produces one add-comment request.
                    setButtonEnabled(ActionButton.COMMENT, false);
                    // This is recorded as a save to the comment target before the request is sent.
                    trackSaveTarget(R.string.analytics_value_markup_target_comment);

                    // Create intent to send the markup and screenshot to the comment api
                    final String jsonCameraStr = event.cameraJson;
                    final String svgString = event.markupSvgPath;
                    final String screenshotFilePath = event.screenshotPath;
                    final Intent addCommentIntent = FileCommentsService.createAddCommentIntent(
                            getActivity(), sheetEntity.fileId, versionId, null , sheetEntity.sheetGuid,
                            jsonCameraStr, svgString, screenshotFilePath, null , null);

                    // The callbacks run later and report the outcome through separate success and
                    // failure events. The fragment does not wait for them: postCreated below is
                    // posted right after the request is handed off.
                    IntentAccessor.send(getActivity(), addCommentIntent, new ServiceCallback() {
                        @Override
                        public void onServiceSuccess(Bundle resultData) {
                            com.evrinex.a360.controller.events.MarkupEvent.postCreationSuccess();

                        }

                        @Override
                        public void onServiceFailure(int resultCode, String message) {
                            com.evrinex.a360.controller.events.MarkupEvent.postCreationFailed();

                        }
                    });

                    // close this fragment
                    com.evrinex.a360.controller.events.MarkupEvent.postCreated();
                } else {
                    // if comments are disabled, create and attach the ScreenshotShareFragment
                    trackSaveTarget(R.string.analytics_value_markup_target_share);

                    // The share fragment is added without a container, using the screenshot from
                    // the conversion event.
                    final ScreenshotShareFragment screenshotShareFragment = ScreenshotShareFragment.newInstance(event.screenshotPath);
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(screenshotShareFragment, "TAG_MARKUP_SCREENSHOT_SHARE_FRAGMENT")
                            .commit();

                    // reset the undo/redo history
                    MarkupEvent.postClearUndo();
                }
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // preserve the start time across re-creations of this fragment
        outState.putLong("SAVED_INSTANCE_STATE_START_TIME", startTime);
    }

    @Subscribe
    public final void onTextMarkupEvent(@NonNull final TextMarkupEvent event) {
        switch (event.action) {
            case PromptTextMarkup:
                // Show a text input dialog
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.markup_add_markup_text)
                        .setView(R.layout.alert_dialog_text_markup)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (null != dialog) {
                                    // This is the dialog passed to the click handler. The input
                                    // view exists only inside the inflated dialog layout.
                                    final EditText editText = (EditText) ((AlertDialog) dialog).findViewById(R.id.alert_dialog_text_markup_input);
                                    if (null != editText) {
                                        // The original prompt event is passed back with the typed
                                        // text, so LMV can pair the text with its request. An
                                        // empty string is still posted.
                                        TextMarkupEvent.postAddTextMarkup(event, editText.getText().toString());
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        final View textEdit = ((AlertDialog) dialogInterface).findViewById(R.id.alert_dialog_text_markup_input);
                        // The keyboard is requested from onShow because the input view is attached
                        // only once the dialog is showing.
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        // All state below comes from the arguments set in newInstance. Without them the fragment
        // cannot work.
        if (null == args) {
            throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
        }
        sheetEntity = (SheetEntity) args.getSerializable("ARGS_SHEET_ENTITY");
        versionId = args.containsKey(("ARGS_VERSION_ID")) ? args.getString("ARGS_VERSION_ID") : null;
        // A missing flag means comments are enabled. This matches showsShareButton, which offers
        // sharing only when the flag is present and false.
        commentsEnabled = !args.containsKey("ARGS_COMMENTS_ENABLED") || args.getBoolean("ARGS_COMMENTS_ENABLED");
        analyticsParams = (null != args.getSerializable("ARGS_ANALYTICS_PARAMS")) ? ((HashMap)args.getSerializable("ARGS_ANALYTICS_PARAMS")) : new HashMap<String, String>();

        // make the frame rendering window visible
        view.findViewById(R.id.fragment_markup_placeholder_middle_frame).setVisibility(View.VISIBLE);

        // Send ON event only to the LMVViewerBus to notify it that the markup tools have been enabled
        // and the touch controller from LMV needs to be deactivated (touch shouldn't pass through to the model viewer)
        if (!sheetEntity.is2D()) {
            // Touch handling is taken from the viewer only for 3D sheets. onDestroy posts the
            // restore on every exit.
            MarkupEvent.postSetTouchHandling();
        }

        // The snackbar is shown only on first creation, not again after re-creation.
        if (null == savedInstanceState) {
            ((ViewerActivity) getActivity()).snackbarNotifier.showToast(R.string.markup, ToastLength.SHORT);
        }

        if (null == savedInstanceState) {
            startTime = System.currentTimeMillis();
        } else {
            // The saved start time keeps the measured duration spanning re-creations. The current
            // time is used if it was never saved.
            startTime = savedInstanceState.getLong("SAVED_INSTANCE_STATE_START_TIME", System.currentTimeMillis());
        }
    }
}
