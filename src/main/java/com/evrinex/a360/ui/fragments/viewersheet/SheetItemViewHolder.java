/*
 * Groups the views of one row in the viewer's sheet list, each field tagged with the layout view
 * id it stands for. The sheet list binder reads these fields to set each row's colors, status,
 * thumbnail, title and click handlers.
 */
package com.evrinex.a360.ui.fragments.viewersheet;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

import pl.tajchert.sample.DotsTextView;

public class SheetItemViewHolder extends ViewHolderInjector {

    @ViewId(R.id.viewer_sheet_title)
    public TextView titleView;

    @ViewId(R.id.viewer_sheet_placeholder)
    public ImageView placeholderImage;

    @ViewId(R.id.viewer_sheet_thumbnail)
    public ImageView thumbnailImage;

    @ViewId(R.id.viewer_sheet_play)
    public ImageView playButton;

    @ViewId(R.id.viewer_sheet_message_indicator)
    public ImageView messageIndicator;

    @ViewId(R.id.viewer_sheet_wrapper)
    public LinearLayout sheetWrapper;

    @ViewId(R.id.viewer_sheet_status_text)
    public TextView statusText;

    /**
     * Animated dots beside the status text, shown only while a download, translation or
     * translation check is in progress.
     */
    @ViewId(R.id.viewer_sheet_status_jumping_dots)
    public DotsTextView statusDots;
}
