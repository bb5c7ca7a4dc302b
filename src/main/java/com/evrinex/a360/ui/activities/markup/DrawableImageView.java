package com.evrinex.a360.ui.activities.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.a360.ui.components.MarkupPaint;
import com.evrinex.a360.ui.components.MarkupPath;

import java.util.ArrayList;

/**
 * The core drawing surface. It generates and draws a collection of DrawingAction objects which correspond to on-screen
 * marks. It also instantiates them as necessary to initiate UI based data entry like the text edit control.
 */
public class DrawableImageView extends ImageView {

    /** Simple name of this class */
    protected final String className = getClass().getSimpleName();

    /** Date format pattern for timestamps */
    protected final String timestampFormat = "yyyyMMdd_HHmmss";

    /** Scaled density of the display, so we can scale some drawing elements appropriately */
    private final float density = getContext().getResources().getDisplayMetrics().scaledDensity;

    /** Tolerance (in px) for motion before it's treated as a user event */
    private final int moveThreshold = 4;

    // InstanceState bookkeeping
    private final String storedActionsKey = "STORED_DRAWING_ACTIONS_LIST";
    private final String actionsKey = "DRAWING_ACTIONS_LIST";
    private final String instanceStateKey = "INSTANCE_STATE";
    private final String rotationKey = "SCREEN_ROTATION";
    private int rotation = 0;

    /** Default colors and stroke size for Drawing tools */
    public int strokeColor = Color.RED;
    /**
     * Used directly as the stroke width in px and, with 4 added and scaled by density, as the text
     * size. For example, 15 at density 2 gives 38px text.
     */
    public int strokeSize = 15;

    /** Mutable state object referencing all current marks */
    public ArrayList<DrawingAction> storedActions = new ArrayList<DrawingAction>();
    /**
     * Only actions is drawn. storedActions is only saved and restored with the instance state
     * here.
     */
    public ArrayList<DrawingAction> actions = new ArrayList<DrawingAction>();

    /** Backing bitmap and canvas, recreated whenever the view size changes */
    public Bitmap bitmap;
    public Canvas canvas;

    /** Definition of current drawing color, etc; shared across actions */
    private MarkupPaint paint;
    private MarkupPaint colorPaint;

    /** Path being drawn in path mode */
    private MarkupPath path;

    /** Current edit mode: path, text, rectangle, line or arrow (one of the MarkupToolType values) */
    private int drawMode = MarkupToolType.PATH;

    /** Culmination of a series of on-canvas actions; this member always refers to the pending operation. */
    DrawingAction currentAction;

    /** Cached local origin for anchoring text edits */
    private float touchX;
    private float touchY;

    /** Parent Layout container so the ImageView can manage various EditText views */
    private RelativeLayout layout;

    /**
     * EditText holder utilized by the text action mode.
     */
    private EditText textEditor;
    /**
     * Non-null only while a line label is being typed. dismissNoteEditor treats a non-null value
     * as "editor open".
     */
    EditText noteEditor;

    /** If the user's events trigger some action which should not be recorded on the drawing surface, this flag is used */
    private boolean consumed = false;

    /**
     * Single parameter constructor
     *
     * @param context: Context holder
     */
    public DrawableImageView(final Context context) {
        super(context);

        resetPaints();
        setAdjustViewBounds(true);
    }

    /**
     * Primary constructor which takes both Context and AttributeSet
     *
     * @param context: Context holder
     * @param attrs: The attributes of the XML tag that is inflating the view
     */
    public DrawableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        resetPaints();
        setAdjustViewBounds(true);
    }

    /**
     * Finishes the pending action, which must be the LineAction that opened the editor, so its
     * label layout is frozen. Returns whether an editor was open.
     */
    final boolean dismissNoteEditor() {
        final boolean created = null != noteEditor;

        if(created) {
            currentAction.finish();

            layout.removeView(noteEditor);

            final InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            noteEditor = null;

            invalidate();
        }

        return created;
    }

    private float getEstimatedXShift() {
        // About 10 scaled pixels, e.g. 20px at density 2. Used to line drawn text up with the
        // EditText's inner padding.
        return 10 * density;
    }

    /**
     * Configure the type of drawing you'll be performing (rect, path, text)
     *
     * @param mode Enumeration specifying which type of data we're collecting as 'drawing'
     */
    public final void setDrawMode(final int mode) {
        // Closes any open text or label editor first, so the pending action is finished under the
        // mode it was started in.
        commitText();

        drawMode = mode;

        // Rebuilt after the mode change because fill/stroke style and caps depend on drawMode.
        resetPaints();
    }

    /**
     * @return true if there is at least one drawing action on the surface
     */
    public final boolean hasActions() {
        return !actions.isEmpty();
    }

    /**
     * Resets paint style, color, and emphasis to default states
     */
    public final void resetPaints() {

        // Fresh instances rather than mutation. Each action copies the paint when it is built, so
        // earlier marks keep their own style. Call this after changing strokeColor or strokeSize
        // so the change takes effect.
        paint = new MarkupPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(strokeColor);
        paint.setTextSize((strokeSize + 4) * density);

        /** Figure out how to display the content: filled or outlined */
        if(drawMode == MarkupToolType.TEXT) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        if(drawMode == MarkupToolType.PATH || drawMode == MarkupToolType.RECT) {
            /** Anchor settings for strokes */
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        paint.setStrokeWidth(strokeSize);

        /** Spare paint instance carrying only the stroke color */
        colorPaint = new MarkupPaint();
        colorPaint.setColor(strokeColor);
    }

    /**
     * Captures the text from the temporary edit view and copies it to a TextAction. Afterwards the view is invalidated
     *      so it gets redrawn.
     *
     * @return true if an uncommitted text action was operated on, or if the line label editor was dismissed
     */
    public final boolean commitText() {
        // Returns true whenever a text editor was open, even if it held no text. Otherwise it
        // falls through to closing a line label editor.
        boolean didCommitText = false;

        if (textEditor != null) {
            didCommitText = true;

            final String finalSrc = textEditor.getText().toString();
            // Empty input leaves no mark: the TextAction is never added to actions, and the editor
            // is still removed.
            if(!finalSrc.isEmpty()) {

                // Grab the text and get it onto the screen
                final int left = textEditor.getLeft();
                final int leftInset = textEditor.getPaddingLeft();

                final int top = textEditor.getTop();
                final int topInset = textEditor.getPaddingTop();

                // Holds because textEditor is only created together with a TextAction on
                // ACTION_DOWN in text mode.
                final TextAction txtAct = (TextAction) currentAction;

                // Remember the size of the lines...any line provided by the user will be exactly one line in height
                txtAct.lineSpacing = textEditor.getLineHeight();

                // Maintain the drawing action for consistency's sake
                actions.add(txtAct);

                /** During capture, cache lines now whose string representation can then be used to fill the text with */
                for(int x = 0; x < textEditor.getLineCount(); x++) {

                    // Copies each line as wrapped by the editor's layout, so soft wraps on screen
                    // become separate drawn lines.
                    final int sIndex = textEditor.getLayout().getLineStart(x);
                    final int eIndex = textEditor.getLayout().getLineEnd(x);

                    txtAct.lines.add(textEditor.getText().subSequence(sIndex, eIndex).toString());
                }
            }

            // Cleanup block
            layout.removeView(textEditor);

            // Close soft keyboard
            final InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            textEditor = null;

            invalidate();
        }

        return didCommitText ? true : dismissNoteEditor();
    }

    /**
     * Examines existing drawing actions and applies them to the canvas.
     *
     * @param canvas Drawing context for this image container
     */
    @Override
    public void draw(final Canvas canvas) {
        // The image is drawn first so every mark paints over it.
        super.draw(canvas);

        // For every drawing action, draw them on the given canvas
        for(DrawingAction action : actions) {
            action.draw(canvas);
        }
    }

    /**
     * Restores our state objects (particularly the drawing actions) after a device rotation or activity suspend/resume loop
     *
     * @param snapshot Object containing persistable content.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable snapshot) {
        if(snapshot instanceof Bundle) {
            final Bundle bundle = (Bundle) snapshot;

            // The superclass state is nested under its own key, so it is restored from there and
            // not from the whole bundle.
            super.onRestoreInstanceState(bundle.getParcelable(instanceStateKey));

            // Restore UI state from suspend bundle so images and actions persist
            actions = (ArrayList<DrawingAction>) bundle.getSerializable(actionsKey);
            storedActions = (ArrayList<DrawingAction>) bundle.getSerializable(storedActionsKey);
        } else {
            super.onRestoreInstanceState(snapshot);
        }
    }

    /**
     * Package the data structures which represent our current action, so we might restore them
     *
     * @return Bundled state object for UI persistance
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(instanceStateKey, super.onSaveInstanceState());

        // Stash drawing actions for later restoration, if need be
        bundle.putSerializable(storedActionsKey, storedActions);
        // Stored via Serializable, so every DrawingAction and its fields must stay serializable.
        bundle.putSerializable(actionsKey, actions);

        return bundle;
    }

    /**
     * Adjust the underlying canvas object for the drawable surface after dimension changes.
     *
     * @param width: New width of view
     * @param height: New height of view
     * @param oldWidth: Original width of view
     * @param oldHeight: Original height of view
     */
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap); // Configure bitmap for drawing operations

        canvas.save();
        // layout stays null until setLayout is called.
        if(layout != null) {
            // After rotation for example, our parent layout can change and we need to adjust to the new screen size to correctly host
            //  floating entry views like the text or notes editors.
            final ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = height;
            params.width = width;
            layout.setLayoutParams(params);
        }
    }

    /**
     * Called when the motion has been detected
     *
     * @param event Touchpad/screen motions
     * @return true is the event is processed
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;

                // Commit any pending text entry first; if there was one, this touch is consumed by it
                consumed = commitText();

                if(!consumed) {
                    switch(drawMode) {
                        case MarkupToolType.PATH:
                            path = new MarkupPath();
                            currentAction = new PathAction(paint, path);
                            // Added at touch-down so the stroke is visible while it is still being
                            // dragged.
                            actions.add(currentAction);

                            path.moveTo(x, y);
                            break;

                        case MarkupToolType.TEXT:
                            // The editor's top sits one text height above the touch point, so the
                            // typed baseline lands near the finger.
                            final int left = (int)(touchX), top = (int)(touchY - paint.getTextSize());
                            // The text is offset right by the estimated editor padding and down by
                            // half a text height to match where the editor showed it. It is not
                            // added to actions until commitText.
                            currentAction = new TextAction(paint, touchX + getEstimatedXShift(), touchY + (paint.getTextSize() / 2));

                            textEditor = new EditText(getContext());
                            textEditor.setTextSize(paint.getTextSize() / density);
                            textEditor.setTextColor(paint.getColor());

                            // Add the text editor to our root layout
                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = top;
                            params.leftMargin = left;
                            // setLayout must have been called before a text-mode touch, since the
                            // editor is hosted in layout.
                            layout.addView(textEditor, params);
                            textEditor.requestFocus();

                            // Open soft keyboard allowing the user to enter text...press back to close it now.
                            final InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);

                            break;

                        case MarkupToolType.RECT:
                            currentAction = new RectAction(paint, touchX, touchY);
                            actions.add(currentAction);
                            break;

                        case MarkupToolType.LINE:
                            currentAction = new LineAction(paint, touchX, touchY);
                            actions.add(currentAction);
                            break;

                        case MarkupToolType.ARROW:
                            currentAction = new Arrow(paint, touchX, touchY);
                            actions.add(currentAction);
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(!consumed) {
                    switch(drawMode) {
                        case MarkupToolType.PATH:
                            final float dx = Math.abs(x - touchX);
                            final float dy = Math.abs(y - touchY);
                            // Moves of less than 4px on both axes are dropped and the last anchor
                            // point is kept, which stops jitter from adding tiny segments.
                            if (dx >= moveThreshold || dy >= moveThreshold) {
                                // The previous point is used as the control and the midpoint as
                                // the end, which gives smooth curves. The path therefore ends at
                                // the last midpoint, not the last touch point.
                                path.quadTo(touchX, touchY, (x + touchX)/2, (y + touchY)/2);
                                touchX = x;
                                touchY = y;
                            }
                            break;

                        case MarkupToolType.RECT:
                            // Relies on currentAction having been created for this same mode at
                            // ACTION_DOWN.
                            final RectAction rectAction = (RectAction) currentAction;
                            rectAction.endX = x;
                            rectAction.endY = y;
                            break;

                        case MarkupToolType.LINE:
                            final LineAction lineAction = (LineAction) currentAction;
                            lineAction.endX = x;
                            lineAction.endY = y;
                            break;

                        case MarkupToolType.ARROW:
                            final Arrow arrowAction = (Arrow) currentAction;
                            arrowAction.tipX = x;
                            arrowAction.tipY = y;
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(!consumed) {
                    switch(drawMode) {

                            // Anchor on line's midpoint and move annotation half it's font size up so text appears centered on the segment
                        case MarkupToolType.LINE:
                            final LineAction lineAction = (LineAction) currentAction;
                            final float midPointX = (lineAction.endX + lineAction.startX) / 2;
                            // This is the line's midpoint raised by half a text size. For example,
                            // startY 100, endY 300 and text 38 give 181. The next step raises it
                            // by a full text size again, to 143, for the editor's top edge.
                            final float midPointY = (lineAction.endY + lineAction.startY  - (paint.getTextSize())) / 2;

                            final float shiftedMidX = midPointX - getEstimatedXShift();
                            final float shiftedMidY = midPointY - paint.getTextSize();

                            // The line is not finished on UP. It stays live, with ticks recomputed
                            // each draw, until dismissNoteEditor finishes it.
                            noteEditor = new EditText(getContext());
                            noteEditor.setGravity(Gravity.CENTER_HORIZONTAL);
                            noteEditor.setTextSize(paint.getTextSize() / density);
                            noteEditor.setTextColor(paint.getColor());
                            noteEditor.setSingleLine();

                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = (int)shiftedMidY;
                            params.leftMargin = (int)shiftedMidX;
                            layout.addView(noteEditor, params);
                            noteEditor.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                                @Override
                                public void afterTextChanged(Editable s) {}

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    final LineAction lineAction = (LineAction) currentAction;
                                    lineAction.label = s.toString();
                                    // Recomputed on every keystroke because the gap in the line
                                    // depends on the label width. This may swap the line's
                                    // endpoints.
                                    lineAction.layoutLabel();

                                    // Make sure the text is correctly centered on the line
                                    final int width = (int)(lineAction.labelPaint.measureText(lineAction.label) / 2);
                                    params.leftMargin = (int)shiftedMidX - width;
                                    noteEditor.setLayoutParams(params);

                                    invalidate();
                                }
                            });
                            noteEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = false;

                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        dismissNoteEditor();
                                    }

                                    // Stays false even after DONE, so the IME's default handling
                                    // still runs.
                                    return handled;
                                }
                            });
                            noteEditor.requestFocus();

                            // Open soft keyboard allowing the user to enter text...press back to close it now.
                            final InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMgr.showSoftInput(noteEditor, InputMethodManager.SHOW_IMPLICIT);
                            break;

                        // Path and text need nothing on UP. Lines are finished later through
                        // dismissNoteEditor.
                        case MarkupToolType.RECT:
                        case MarkupToolType.ARROW:
                            currentAction.finish();
                            break;
                    }
                }
                break;
        }

        invalidate();

        // Always claims the event so this view keeps receiving MOVE and UP for the gesture.
        return true;
    }

    /** Sets the parent layout that hosts the floating editors */
    public void setLayout(final RelativeLayout layout) {
        this.layout = layout;
    }
}
