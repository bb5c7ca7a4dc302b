/*
 * Adds the views of a single-file activity item: a message, the file's description and type name,
 * a thumbnail image with its own background, a loading bar, a video-play overlay and a view for a
 * failed upload.
 */
package com.evrinex.a360.ui.fragments.activity.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewId;

public class FileActivityHolder extends ActivityHolder {

    // Message
    @ViewId(R.id.item_list_activities_file_message)
    public TextView messageText;

    // File info
    @ViewId(R.id.item_list_activities_file_description)
    public TextView descriptionText;

    @ViewId(R.id.item_list_activities_file_filetype_name)
    public TextView filetypeNameText;

    @ViewId(R.id.item_list_activities_file_thumbnail)
    public ImageView thumbnailImage;

    @ViewId(R.id.item_list_activities_file__video_play)
    public ImageView videoPlayImage;

    @ViewId(R.id.item_list_activities_file_loadingbar)
    public ProgressBar loadingBar;

    /**
     * Background behind the thumbnail, a separate view from the image itself.
     */
    @ViewId(R.id.item_list_activities_file_thumbnail_background)
    public View thumbnailBackground;

    @ViewId(R.id.item_list_activities_upload_failed)
    public View uploadFailedView;
}
