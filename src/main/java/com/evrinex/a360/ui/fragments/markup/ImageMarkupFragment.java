/*
 * Connects the shared markup toolbar of the base fragment to a DrawableImageView. When the view is
 * created it inflates the image stub, starts LoadBitmapTask with the image path from the
 * arguments, and then turns tool, colour, size and undo/redo callbacks into changes on that view.
 * Undo and redo move the last entry between the view's actions and storedActions lists, and
 * updateToolsState copies the state of those two lists into the undo, redo and post buttons.
 * Saving runs SaveMarkupTask, which calls onTextEntered with the exported path so the hosting
 * activity can be finished with that path as its result.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.markup.DrawableImageView;
import com.evrinex.a360.ui.activities.markup.MarkupToolType;
import com.evrinex.a360.ui.activities.markup.TextEntryListener;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;

import java.io.File;

public final class ImageMarkupFragment extends MarkupFragmentBase implements TextEntryListener {

    /**
     * Bundle key written by newInstance and read back in onViewCreated; the two uses must match,
     * or the path reads as null and the fragment closes the activity at once.
     */
    private static final String ARGS_IMAGE_URI = "ImageMarkupFragmentARGS_IMAGE_URI";
    private DrawableImageView imageView;
    private String imageUri;
    /**
     * Progress dialog that SaveMarkupTask creates, may replace and then dismisses; it has package
     * access so the task can reach it through its owner.
     */
    com.afollestad.materialdialogs.MaterialDialog saveDialog;

    public static ImageMarkupFragment newInstance(String imageUri) {
        final ImageMarkupFragment fragment = new ImageMarkupFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_IMAGE_URI, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTextEntered(final String path) {
        // The save may finish after the fragment is detached; getActivity is then null and the
        // outcome is dropped without a toast.
        if (getActivity() != null) {
            // A null path or a path to a missing file counts as a failed save and only shows a
            // toast. On success the path is put on the activity's own intent under
            // ARGS_EXISTING_FILE_URL and returned with result code 182 before the activity
            // finishes.
            if(path != null && new File(path).exists()) {
                getActivity().getIntent().putExtra("ARGS_EXISTING_FILE_URL", path);
                getActivity().setResult(182, getActivity().getIntent());
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.create_content_file_saved_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onToolChanged(final int toolId) {
        // Maps the base class's tool ids onto the view's draw modes; an unknown id leaves the
        // current mode unchanged.
        switch (toolId) {
            case MarkupTool.FREEHAND:
                imageView.setDrawMode(MarkupToolType.FREEHAND);
                break;
            case MarkupTool.ARROW:
                imageView.setDrawMode(MarkupToolType.ARROW);
                break;
            case MarkupTool.TEXT:
                imageView.setDrawMode(MarkupToolType.TEXT);
                break;
            case MarkupTool.ERASER:
                imageView.setDrawMode(MarkupToolType.ERASER);
                break;
        }
    }

    @Override
    protected void onBrushColorChanged(final int newColor, final int colorNameResId) {
        // Any text still being edited is committed before the colour field changes, and
        // resetPaints runs after the field is set.
        imageView.commitText();
        imageView.strokeColor = newColor;
        imageView.resetPaints();
    }

    @Override
    public void exitMarkup() {
        // Reached from both outcomes of the close dialog and from the no-changes path; leaving is
        // handed to the activity's own back handling.
        getActivity().onBackPressed();
    }

    @Override
    protected boolean hasChanges() {
        // Replaces the base flag, so the discard prompt depends on whether the view holds any
        // action right now, not on the last setToolsEnabled call.
        return imageView.hasActions();
    }

    @Override
    public void saveMarkup() {
        Analytics.logEvent(getActivity(), TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_activity_markup_photo));
        // The fragment is passed both as owner, which holds the progress dialog, and as callback,
        // so the exported path comes back to onTextEntered.
        new SaveMarkupTask(ImageMarkupFragment.this, ImageMarkupFragment.this, getActivity()).execute(imageView);
    }

    final void updateToolsState() {
        // Undo is enabled while any action exists and redo while any undone action is stored;
        // setToolsEnabled also ties the post button to the undo state.
        setToolsEnabled(imageView.hasActions(), !imageView.storedActions.isEmpty());
    }

    @Override
    protected void onHistoryAction(final int actionId) {
        // Both branches commit pending text and then move the last entry of one list to the end of
        // the other, so the lists work as two stacks. For example, after drawing A then B, undo
        // moves B to storedActions and redo moves B back to actions.
        switch(actionId) {
            case HistoryAction.REDO:
                imageView.commitText();
                // On an empty list the step does nothing to the drawing, but the buttons are still
                // refreshed.
                if (imageView.storedActions.size() > 0) {
                    imageView.actions.add(imageView.storedActions.remove(imageView.storedActions.size() - 1));
                    imageView.invalidate();
                }
                updateToolsState();
                break;
            case HistoryAction.UNDO:
                imageView.commitText();
                if (imageView.actions.size() > 0) {
                    imageView.storedActions.add(imageView.actions.remove(imageView.actions.size() - 1));
                    imageView.invalidate();
                }
                updateToolsState();
                break;
        }
    }

    @Override
    protected void onBrushSizeChanged(final int newSize, @StringRes final int nameResId) {
        imageView.commitText();
        // The size arrives in dp and is converted to pixels for the current screen density.
        imageView.strokeSize = AppUtils.dpToPx(getActivity(), newSize);
        imageView.resetPaints();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // keep the current orientation, following the sensor within it
        if(context instanceof Activity) {
            // Locks to the sensor variant of the orientation that is current at attach time, so a
            // device held in landscape can flip between the two landscape sides but does not turn
            // to portrait.
            final int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onViewCreated(View target, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(target, savedInstanceState);
        // imageUri comes only from the arguments set by newInstance.
        imageUri = getArguments().getString(ARGS_IMAGE_URI);

        final ViewStub imageStub = (ViewStub) target.findViewById(R.id.fragment_markup_image_stub);
        // The image layout lives in a ViewStub and exists only after this inflate; imageView is
        // null before this point, and every callback above uses it.
        final View imageLayout = imageStub.inflate();
        imageView = (DrawableImageView) imageLayout.findViewById(R.id.markup_image);

        imageView.setLayout((RelativeLayout) imageLayout.findViewById(R.id.markup_fragment_main_layout));
        if (imageUri != null) {
            // The bitmap loads asynchronously, so the view has no image until LoadBitmapTask
            // finishes.
            new LoadBitmapTask(ImageMarkupFragment.this, imageView).execute(imageUri);
        } else {
            new StringBuilder("Error opening file, image uri is ").append(imageUri)
                    .append(" did you use the correct argument (ARGS_EXISTING_FILE_URL) while passing the url?");
            // Without a path there is nothing to edit, so after a long toast the activity is
            // finished as cancelled.
            Toast.makeText(getActivity(), R.string.markup_open_file_error, Toast.LENGTH_LONG).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent motionEvent) {
                // The listener returns false so the view still handles the touch itself; it only
                // refreshes the buttons when a stroke ends on ACTION_UP.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    updateToolsState();
                }
                return false;
            }
        });

    }
}
