/*
 * Base for markup screens that builds the shared editing controls: an action bar with close, undo,
 * redo and post or share buttons, a row of tool buttons, and a brush popup with six colours and
 * three sizes. Clicks become abstract callbacks that a subclass implements against its drawing
 * view, and the subclass reports back through setToolsEnabled. The action bar is built in
 * onViewCreated. The popup and tools are built in onActivityCreated, which also fires default
 * clicks (first colour, middle size, freehand tool) that already reach the subclass's callbacks.
 * Closing goes through closeWithConfirmation, which asks the user before leaving only when
 * hasChanges is true.
 */
package com.evrinex.a360.ui.fragments.markup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.components.AnchoredPopup;
import com.evrinex.helpers.view.fragment.BaseFragment;

public abstract class MarkupFragmentBase extends BaseFragment {

    private View brushToolButton;
    /**
     * Popup holding the colour and size choices; created in onActivityCreated and null before
     * then.
     */
    AnchoredPopup brushDialog;
    /**
     * Colour swatch ids. Index i pairs with brushColorNames[i] and with entry i of the
     * markup_brush_colors array, so all three must keep the same order and length.
     */
    private int[] brushColorIds = new int[]{
            R.id.markup_brush_color_1,
            R.id.markup_brush_color_2,
            R.id.markup_brush_color_3,
            R.id.markup_brush_color_4,
            R.id.markup_brush_color_5,
            R.id.markup_brush_color_6,
    };

    private int[] brushColorNames = new int[]{
            R.string.analytics_value_markup_color_red,
            R.string.analytics_value_markup_color_orange,
            R.string.analytics_value_markup_color_yellow,
            R.string.analytics_value_markup_color_blue,
            R.string.analytics_value_markup_color_light_blue,
            R.string.analytics_value_markup_color_green,
    };

    /**
     * Size option ids. Index i pairs with brushSizeNames[i], entry i of markup_brush_sizes, and
     * the index passed to updateBrushIndicatorSize.
     */
    private int[] brushSizeIds = new int[]{
            R.id.markup_brush_size_1,
            R.id.markup_brush_size_2,
            R.id.markup_brush_size_3,
    };

    int[] brushSizeNames = new int[]{
            R.string.analytics_value_size_small,
            R.string.analytics_value_size_medium,
            R.string.analytics_value_size_big,
    };

    /**
     * Last colour picked in the popup; it is painted onto the brush indicator.
     */
    int brushColor;
    private View undoButton;
    private View redoButton;
    private View closeButton;
    private View postButton;
    /**
     * Set by setToolsEnabled to the undo state and returned by the default hasChanges.
     */
    private boolean changed;
    /**
     * The highlighted swatch, first set by the default colour click in onActivityCreated and used
     * as the popup's anchor.
     */
    View selectedColorView;
    View colorPanel;
    LinearLayout toolBar;

    @Override
    @LayoutRes
    public final int getLayoutResId() {
        return R.layout.fragment_markup;
    }

    @Override
    public final int getMenuResId() {
        return 0;
    }

    /**
     * Clears the highlight of every tool button in the buttons bar.
     */
    final void deselectAllTools() {
        // Only ImageView children count as tools; other children of the bar keep their state.
        final ViewGroup buttonsBar = (ViewGroup) getView().findViewById(R.id.markup_buttons_bar);
        for (int idx = 0; idx < buttonsBar.getChildCount(); idx++) {
            final View buttonChild = buttonsBar.getChildAt(idx);
            if (buttonChild instanceof ImageView) {
                buttonChild.setSelected(false);
            }
        }
    }

    void hideBrushDialog() {
        // Does nothing when the popup has not been created yet or is already hidden.
        if (brushDialog != null && brushDialog.isShowing()) {
            brushDialog.dismiss();
        }
    }

    private void selectColorView(View colorView) {
        // Null only before the first colour pick; after that, picks made here leave just one
        // swatch selected.
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        selectedColorView = colorView;
        selectedColorView.setSelected(true);
    }

    // resizes the brush indicator: 0 small, 2 large, anything else medium
    void updateBrushIndicatorSize(int sizeIndex) {
        final View brushIndicator = getView().findViewById(R.id.markup_brush);
        final ViewGroup.LayoutParams layoutParams = brushIndicator.getLayoutParams();
        final int sizeRes;
        switch (sizeIndex) {
            case 0:
                sizeRes = R.dimen.markup_brush_indicator_small;
                break;
            case 2:
                sizeRes = R.dimen.markup_brush_indicator_large;
                break;
            default:
                sizeRes = R.dimen.markup_brush_indicator_medium;
                break;
        }
        // Width and height get the same pixel value so the indicator stays square;
        // getDimensionPixelSize rounds the dimension to whole pixels.
        layoutParams.height = layoutParams.width = getResources().getDimensionPixelSize(sizeRes);
        brushIndicator.setLayoutParams(layoutParams);
    }

    private void updateBrushIndicatorColor() {
        ((GradientDrawable) getView().findViewById(R.id.markup_brush).getBackground()).setColor(brushColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        brushToolButton = getView().findViewById(R.id.markup_tools_brush);
        // Toggles the popup: a tap while it is showing closes it, and otherwise it opens above the
        // tool bar, anchored to the selected swatch, which the default colour click below has set.
        brushToolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColorView.setSelected(true);
                v.setSelected(true);
                if (brushDialog.isShowing()) {
                    brushDialog.dismiss();
                } else {
                    brushDialog.showAnchoredTo(toolBar, selectedColorView, AnchoredPopup.ORIENTATION_TOP, 0,0);
                }
            }
        });

        brushDialog = new AnchoredPopup(getActivity(), R.layout.fragment_markup_component_brush);
        // A non-focusable popup does not take input focus away from the window behind it.
        brushDialog.setFocusable(false);
        final View contentView = brushDialog.contentView;

        TypedArray brushColors = getResources().obtainTypedArray(R.array.markup_brush_colors);

        // Each swatch's inner layer is filled with the matching array colour, and its outer ring
        // gets a transparent stroke. The listener captures that colour and name, so a tap sets
        // brushColor, repaints the indicator, informs the subclass and moves the selection.
        // getColor falls back to 0, which is fully transparent, if the array is shorter than the
        // ids.
        for (int idx = 0; idx < brushColorIds.length; idx++) {
            final int color = brushColors.getColor(idx, 0);
            final int colorNameRes = brushColorNames[idx];
            final View brushColor = contentView.findViewById(brushColorIds[idx]);
            final LayerDrawable stroke = (LayerDrawable) brushColor.getBackground();
            final GradientDrawable innerStroke = (GradientDrawable) stroke.findDrawableByLayerId(R.id.double_rounded_square_inner);
            innerStroke.setColor(color);
            final int strokeWidth = (int) getResources().getDimension(R.dimen.markup_brush_stroke_width);
            final GradientDrawable outerStroke = (GradientDrawable) stroke.findDrawableByLayerId(R.id.double_rounded_square_outter);
            outerStroke.setStroke(strokeWidth, getResources().getColor(android.R.color.transparent));
            brushColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarkupFragmentBase.this.brushColor = color;
                    updateBrushIndicatorColor();
                    onBrushColorChanged(color, colorNameRes);

                    selectColorView(v);
                    brushToolButton.setSelected(true);
                }
            });
        }
        // The TypedArray is recycled once all colours are read; the listeners keep the int values,
        // not the array.
        brushColors.recycle();
        // Clicking the first swatch in code sets the starting colour, selection and indicator, and
        // also calls onBrushColorChanged, so the subclass's drawing view must exist by this point.
        contentView.findViewById(brushColorIds[0]).performClick();

        // The raw values from markup_brush_sizes are passed unchanged to onBrushSizeChanged;
        // ImageMarkupFragment treats them as dp.
        final int[] brushSizes = getResources().getIntArray(R.array.markup_brush_sizes);
        for (int idx = 0; idx < brushSizeIds.length; idx++) {
            final LinearLayout brushSize = (LinearLayout) contentView.findViewById(brushSizeIds[idx]);
            final int brushSizeIndex = idx;
            brushSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBrushSizeChanged(brushSizes[brushSizeIndex], brushSizeNames[brushSizeIndex]);
                    updateBrushIndicatorSize(brushSizeIndex);
                }
            });
        }
        // Starting on index 1 also gives the medium indicator through the default branch of
        // updateBrushIndicatorSize.
        contentView.findViewById(brushSizeIds[1]).performClick();

        final ViewGroup buttonsBar = (ViewGroup) getView().findViewById(R.id.markup_buttons_bar);
        // Every ImageView in the bar gets the shared tool listener, and the freehand button is
        // clicked once so a tool is active from the start. If the brush button is an ImageView
        // child of this bar, this replaces the listener set on it earlier.
        for (int idx = 0; idx < buttonsBar.getChildCount(); idx++) {
            final View button = buttonsBar.getChildAt(idx);
            if (button instanceof ImageView) {
                button.setOnClickListener(toolClickListener);
                if (button.getId() == R.id.markup_tools_freehand) {
                    toolClickListener.onClick(button);
                }
            }
        }
    }

    protected View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the tool that is already selected only toggles the popup, and opens it only
            // for the brush button. A tap on any other tool hides the popup, clears every
            // highlight, selects the tapped tool and reports the change.
            if (v.isSelected()) {
                if (brushDialog.isShowing()) {
                    brushDialog.dismiss();
                } else {
                    if (v.getId() == R.id.markup_tools_brush) {
                        brushToolButton.setSelected(true);
                        selectedColorView.setSelected(true);
                        brushDialog.showAnchoredTo(toolBar, selectedColorView, AnchoredPopup.ORIENTATION_TOP, 0,0);
                    }
                }
            } else {
                hideBrushDialog();
                deselectAllTools();

                v.setSelected(true);
                // Ids outside these four, such as the brush button, are highlighted but report no
                // tool change.
                switch (v.getId()) {
                    case R.id.markup_tools_freehand:
                        onToolChanged(MarkupTool.FREEHAND);
                        break;
                    case R.id.markup_tools_arrow:
                        onToolChanged(MarkupTool.ARROW);
                        break;
                    case R.id.markup_tools_text:
                        onToolChanged(MarkupTool.TEXT);
                        break;
                    case R.id.markup_tools_eraser:
                        onToolChanged(MarkupTool.ERASER);
                        break;
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open popup is closed on a configuration change, and in onStop as well.
        hideBrushDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        hideBrushDialog();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inflate action bar
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the explicit MATCH_PARENT parameters are what size the bar
        // inside the container it is added to.
        final ViewGroup actionBarLayout = (ViewGroup) inflater.inflate(
                R.layout.markup_fragment_action_bar, null);
        actionBarLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final ViewGroup topToolbarContainer = (ViewGroup) view.findViewById(R.id.markup_top_toolbar_container);
        topToolbarContainer.addView(actionBarLayout);
        setHasOptionsMenu(false);

        // handle actions
        closeButton = actionBarLayout.findViewById(R.id.markup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks go on to exitMarkup, where the subclass asks again before it
                // leaves or keeps editing.
                closeWithConfirmation(new MarkupExitListener() {
                    @Override
                    public void onDiscardConfirmed() {
                        exitMarkup();
                    }

                    @Override
                    public void onExitAllowed() {
                        exitMarkup();
                    }
                });
            }
        });

        undoButton = actionBarLayout.findViewById(R.id.markup_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHistoryAction(HistoryAction.UNDO);
            }
        });
        // Undo, redo and post start disabled and stay that way until setToolsEnabled enables them.
        setButtonEnabled(ActionButton.UNDO, false);

        redoButton = actionBarLayout.findViewById(R.id.markup_redo);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHistoryAction(HistoryAction.REDO);
            }
        });
        setButtonEnabled(ActionButton.REDO, false);

        final View postButton = actionBarLayout.findViewById(R.id.markup_post);
        final View shareButton = actionBarLayout.findViewById(R.id.markup_share);
        final boolean showShare = showsShareButton();
        shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        postButton.setVisibility(showShare ? View.GONE : View.VISIBLE);
        // Only one of post and share is visible, and that one is stored in the field, so
        // ActionButton.POST and the save click both refer to it. The local postButton shadows the
        // field, which is why the qualified name is used.
        MarkupFragmentBase.this.postButton = showShare ? shareButton : postButton;

        MarkupFragmentBase.this.postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMarkup();
            }
        });
        setButtonEnabled(ActionButton.POST, false);

        // A fresh view starts with no changes, so with the default hasChanges, closing at once
        // skips the prompt.
        changed = false;

        // show the buttons after all the initialization is done
        final View buttonsBar = view.findViewById(R.id.markup_buttons_bar);
        if(buttonsBar != null) {
            buttonsBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium));
            buttonsBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Subclasses return true to show share instead of post; both buttons run saveMarkup.
     */
    protected boolean showsShareButton() {
        return false;
    }

    /**
     * Called when an undo/redo action is executed
     */
    protected abstract void onHistoryAction(final int actionId);

    public abstract void saveMarkup();

    public abstract void exitMarkup();

    /**
     * Called to notify tool change
     */
    protected abstract void onToolChanged(final int toolId);

    /**
     * Called when the brush size changes
     */
    protected abstract void onBrushSizeChanged(final int newSize, @StringRes int nameResId);

    /**
     * Called when the color changes
     */
    protected abstract void onBrushColorChanged(final int newColor, @StringRes final int nameResId);

    protected final void setToolsEnabled(boolean undoEnabled, boolean redoEnabled) {
        // changed follows the undo state, and post is enabled along with undo, so once everything
        // has been undone the screen counts as unchanged and cannot be posted.
        changed = undoEnabled;
        setButtonEnabled(ActionButton.UNDO, undoEnabled);
        setButtonEnabled(ActionButton.REDO, redoEnabled);
        setButtonEnabled(ActionButton.POST, undoEnabled);
    }

    protected boolean hasChanges() {
        return changed;
    }

    public final void closeWithConfirmation(final MarkupExitListener exitListener) {
        final boolean changes = hasChanges();

        // With changes, a dialog is shown and the listener is called later from it; without
        // changes, onExitAllowed runs before this method returns.
        if (changes) {
            // The keep_editing button calls onDiscardConfirmed and the discard button calls
            // onExitAllowed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.markup_discard_message)
                    .setPositiveButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            exitListener.onDiscardConfirmed();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            exitListener.onExitAllowed();
                        }
                    });
            // Cancelling the dialog, by back press or an outside tap, also calls
            // onDiscardConfirmed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    exitListener.onDiscardConfirmed();
                }
            });
            builder.show();
        } else {
            exitListener.onExitAllowed();
        }
    }

    protected final void setButtonEnabled(final int buttonType, final boolean enabled) {
        View target = null;

        switch (buttonType) {
            case ActionButton.CLOSE:
                target = closeButton;
                break;
            case ActionButton.UNDO:
                target = undoButton;
                break;
            case ActionButton.REDO:
                target = redoButton;
                break;
            case ActionButton.POST:
                target = postButton;
                break;
        }

        // Callers must pass one of the four ActionButton constants after onViewCreated has set the
        // button fields; otherwise target is still null at this call.
        target.setEnabled(enabled);
    }

}
