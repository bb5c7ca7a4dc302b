package com.evrinex.a360.ui.storage.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

/**
 * Holder for a storage file cell. Not every layout contains every id.
 */
public class FileViewHolder extends ViewHolderInjector {
    @ViewId(R.id.component_storage_file_cell)
    public View cell;
    @ViewId(R.id.component_storage_file_cell_name)
    public TextView name;
    @ViewId(R.id.component_storage_file_cell_modified_time)
    public TextView modifiedTime;
    /**
     * May be null: StorageFileListCell checks it before use. Its tag holds the thumbnail it was
     * last bound to.
     */
    @ViewId(R.id.component_storage_file_cell_thumbnail)
    public ImageView thumbnail;
    @ViewId(R.id.component_storage_file_cell_info)
    public ImageView info;
    /**
     * A TextView rather than an image, so the file type is shown as text.
     */
    @ViewId(R.id.component_storage_file_cell_filetype_thumbnail)
    public TextView filetypeThumbnail;
    @ViewId(R.id.component_storage_file_cell_progressbar)
    public View progressBar;
    @ViewId(R.id.component_storage_file_cell_thumbnail_placeholder)
    public ImageView thumbnailPlaceholder;
    /**
     * loadingBar is typed ProgressBar, while progressBar above is only a View.
     */
    @ViewId(R.id.component_storage_file_cell_loadingbar)
    public ProgressBar loadingBar;
    @ViewId(R.id.component_storage_file_cell_cancel)
    public ImageView cancel;
    @ViewId(R.id.component_storage_file_cell_retry)
    public ImageView retry;
    @ViewId(R.id.component_storage_file_cell_processing_action)
    public TextView processingAction;
    @ViewId(R.id.component_storage_file_cell_inactive)
    public View inactive;
}
