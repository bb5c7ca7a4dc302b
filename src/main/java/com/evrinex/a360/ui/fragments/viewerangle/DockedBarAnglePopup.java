/*
 * Builds a non-focusable anchored popup of view-angle buttons for the viewer's docked bar, but
 * only when the activity's layout contains the expand button. Each button is tagged with an
 * integer; when clicked, it reports that integer to the ItemCallback host and closes the popup.
 * Any dismissal of the popup schedules the expand button to be deselected after a delay.
 */
package com.evrinex.a360.ui.fragments.viewerangle;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.callbacks.ItemCallback;
import com.evrinex.a360.ui.components.AnchoredPopup;

/** Popup with the view angle buttons of the viewer's docked bar. */
public final class DockedBarAnglePopup  {

    public AnchoredPopup popup;
    ItemCallback host;
    public View expandButton;
    private Activity activity;

    public DockedBarAnglePopup(final ItemCallback host, final Activity activity) {

        this.host = host;
        this.activity = activity;

        expandButton = this.activity.findViewById(R.id.viewer_docked_bar_angle_expand);
        // Without the expand button no popup is built and popup stays null.
        if (expandButton != null) {
            popup = new AnchoredPopup(this.activity, R.layout.fragment_viewer_docked_bar_angle);
            popup.setFocusable(false);

            int width = this.activity.getResources().getDimensionPixelSize(R.dimen.viewer_angle_popupwindow_width);
            int height = this.activity.getResources().getDimensionPixelSize(R.dimen.viewer_angle_popupwindow_height);
            // Sizes the popup in pixels from dimension resources; the position arguments are left
            // at zero.
            popup.update(0, 0, width, height);

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Deselect the expand button shortly after the popup closes.
                    Handler handler = new Handler();
                    // The handler was created on the thread that runs onDismiss, so the 250 ms
                    // deselect runs on that thread's looper.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expandButton.setSelected(false);
                        }
                    }, 250);
                }
            });

            View angleView = popup.contentView;

            // Each angle button id is paired with a fixed integer handed to the host. The order of
            // these calls has no effect; only the id-to-value pairing matters.
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_front, 0);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_back, 1);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_top, 4);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_bottom, 5);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_left, 2);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_right, 3);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_isometric_front_left, 6);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_isometric_back_left, 9);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_isometric_front_right, 7);
            bindAngleButton(angleView, R.id.viewer_docked_bar_angle_isometric_back_right, 8);
        }
    }

    private void bindAngleButton(View angleView, int componentId, final int angleValue) {
        final ImageView button = (ImageView) angleView.findViewById(componentId);
        // The value is stored in the view's tag, so the click handler reads it back from the
        // button itself.
        button.setTag(angleValue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the boxed int set above, so toString followed by parseInt returns
                // the same value; for example, the top button yields 4.
                int viewportValue = Integer.parseInt(button.getTag().toString());
                host.onItemSelected(viewportValue);
                // Closes the popup after the choice is reported, which also triggers the delayed
                // deselect.
                DockedBarAnglePopup.this.popup.dismiss();
            }
        });
    }
}
