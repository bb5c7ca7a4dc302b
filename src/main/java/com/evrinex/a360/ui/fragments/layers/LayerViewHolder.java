/*
 * Declares the four views of one row in the layer list, each public field tied through its @ViewId
 * annotation to one view id in the row layout, so the row's icons, menu stub and text can be
 * reached by name.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.StubViewForActionMenu;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.helpers.view.binding.ViewId;

public class LayerViewHolder extends ViewHolderInjector {
    @ViewId(value = R.id.stub_viewer_for_menu)
    public StubViewForActionMenu menuView;

    @ViewId(value = R.id.layer_object_visibility)
    public ImageView visibilityIcon;

    @ViewId(value = R.id.layer_menu)
    public ImageView menuIcon;

    @ViewId(value = R.id.layer_object_content)
    public TextView contentText;
}
