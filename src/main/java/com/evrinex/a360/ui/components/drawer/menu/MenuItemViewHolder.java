/*
 * Caches a menu row's child views so the adapter looks them up once per inflated row.
 */
package com.evrinex.a360.ui.components.drawer.menu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class MenuItemViewHolder {
    public FrameLayout background;
    public ImageView thumbnail;
    public TextView title;
    public View itemView;
}
