package com.evrinex.a360.ui.storage.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

/**
 * Holder for a storage folder cell. Each field is bound to the view with the id in its annotation.
 */
public class FolderViewHolder extends ViewHolderInjector {
    @ViewId(R.id.component_storage_folder_cell)
    public View cell;
    @ViewId(R.id.component_storage_folder_cell_name)
    public TextView name;
    @ViewId(R.id.component_storage_folder_user_name)
    public TextView userName;
    @ViewId(R.id.component_storage_folder_cell_modified_time)
    public TextView modifiedTime;
    /**
     * StorageFolderPlaceholderCell hides this id when its layout has no placeholder view.
     */
    @ViewId(R.id.component_storage_folder_cell_info)
    public ImageView info;
    @ViewId(R.id.component_storage_folder_cell_thumbnail)
    public ImageView thumbnail;
    @ViewId(R.id.component_storage_folder_cell_processing_action)
    public TextView processingAction;
    @ViewId(R.id.component_storage_folder_cell_inactive)
    public View inactive;
}
