/*
 * Popup window that shows an inflated layout centred on an anchor view. showAnchoredTo places it
 * above or below the anchor, and the overridden one-argument showAsDropDown places it above. Both
 * compute offsets from measured sizes and pass them to the framework's three-argument
 * showAsDropDown. dismiss records its time, and the one-argument show ignores requests within 100
 * ms of a dismissal; showAnchoredTo skips that check.
 */
package com.evrinex.a360.ui.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class AnchoredPopup extends PopupWindow {

    /**
     * showAnchoredTo: the popup stands above the anchor.
     */
    public static final int ORIENTATION_TOP = 0;

    //Items
    public View contentView;
    private View anchorView;
    //Variables
    private final long minShowIntervalMillis = 100l;
    private long lastDismissTime = 0;

    public AnchoredPopup(final Context context, final int layoutResourceId) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(layoutResourceId, null);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // With outside-touchable and focusable, a background drawable is needed on older Android
        // versions for outside touches and the back key to dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
    }

    final void positionAndShow(final View anchorView, final View contentView) {
        // For an anchor 200x50 and content 100x40, x is 50 and y is -90. That moves the drop-down
        // spot below the anchor up by both heights, placing the popup centred above the anchor.
        final int offset_x = (anchorView.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2;
        final int offset_y = -(anchorView.getMeasuredHeight() + contentView.getMeasuredHeight());
        showAsDropDown(anchorView, offset_x, offset_y);

    }

    /**
     * Shows the popup next to anchor, on the side orientation names, centred on centreOn (a view
     * inside the anchor, or the anchor itself when null) and moved by dx, dy.
     */
    public final void showAnchoredTo(final View anchor, final View centreOn, final int orientation, final int dx, final int dy) {
        final View target = centreOn != null ? centreOn : anchor;
        // Unspecified specs measure the content at its natural size before any offsets are
        // derived.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int x = (target.getWidth() - contentView.getMeasuredWidth()) / 2 + dx;
        // Any orientation other than ORIENTATION_TOP leaves the popup just below the target, moved
        // only by dy.
        final int y = orientation == ORIENTATION_TOP ? -(target.getHeight() + contentView.getMeasuredHeight()) + dy : dy;
        anchorView = target;
        showAsDropDown(target, x, y);
    }

    @Override
    public final void dismiss() {
        // The timestamp is taken before closing, so the interval in showAsDropDown counts from
        // this call.
        lastDismissTime = System.currentTimeMillis();
        super.dismiss();
    }

    @Override
    public final void showAsDropDown(final View anchor) {
        final long currentTime = System.currentTimeMillis();
        // For example, after a dismiss at t=1000, a call at 1050 is ignored and one at 1100 shows
        // the popup.
        if (currentTime - lastDismissTime >= minShowIntervalMillis) {
            anchorView = anchor;
            final View contentView = this.contentView;
            // Zero size means the content has not been measured yet, so the offsets cannot be
            // computed.
            if ((contentView.getMeasuredHeight() > 0) && (contentView.getMeasuredWidth() > 0)) {
                positionAndShow(anchor, contentView);
            } else { /*wait until view is drawn*/
                final ViewTreeObserver treeObserver = contentView.getViewTreeObserver();
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // The first, unpositioned show has now laid out the content. It is
                        // dismissed and shown again at the computed offsets. The interval check
                        // does not block this, because positionAndShow uses the three-argument
                        // show.
                        dismiss();
                        positionAndShow(anchor, contentView);
                        // The listener removes itself so later layouts do not dismiss and re-show
                        // the popup again.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                // show once so the content view gets laid out and measured
                showAsDropDown(anchor, 0, 0);
            }
        }
    }
}
