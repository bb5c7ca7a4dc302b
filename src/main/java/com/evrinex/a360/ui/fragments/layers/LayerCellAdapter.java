/*
 * Binds one layer row of a cursor-backed list. It shows the layer name, styles the row from the
 * selection and visibility state read from LayerStateProvider, and sends the row's three touch
 * targets to LayerActionListener. Selection picks the background and text colour, and together
 * with visibility it picks one of four bulb icons. getHolderClass and getEntityClass tell the
 * binding framework which holder and entity types bindItem receives, which is why its two casts
 * hold.
 */
package com.evrinex.a360.ui.fragments.layers;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.lmv.model.LmvLayerEntity;

public final class LayerCellAdapter implements ItemBinder {

    final LayerActionListener listener;

    private final LayerStateProvider stateProvider;

    public LayerCellAdapter(LayerActionListener listener, LayerStateProvider stateProvider) {
        this.listener = listener;
        this.stateProvider = stateProvider;
    }

    @Override
    public int getLayoutId() {
        return R.layout.viewer_layer_and_object_cell;
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor, final BaseEntity baseEntity, ViewHolderInjector holder) {
        final LmvLayerEntity entity = (LmvLayerEntity) baseEntity;
        final LayerViewHolder viewHolder = ((LayerViewHolder) holder);
        final String layerId = entity.id;

        viewHolder.contentText.setText(entity.name);

        // Listeners are set again on every bind, so a recycled row reports the layer it now shows
        // rather than one it showed earlier.
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Passes the holder's menuView as the view for the menu, not the icon that was
                // tapped.
                listener.onLayerSelected(entity, viewHolder.menuView);
            }
        });

        // Selected rows get the highlighted background and white text, and the bulb icon variant
        // follows the same split. For example, a selected hidden layer gets bulb_hide_ff.
        boolean isSelected = stateProvider.isLayerSelected(layerId);

        if (isSelected) {
            view.setBackgroundColor(context.getResources().getColor(R.color.viewer_drawer_transparent_background_selected));
            viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.white));

            if(stateProvider.isLayerVisible(layerId)) {
                viewHolder.visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_show_ff);
            } else {
                viewHolder.visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_hide_ff);
            }

        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.viewer_drawer_item_text));

            if(stateProvider.isLayerVisible(layerId)) {
                viewHolder.visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_show_4c);
            } else {
                viewHolder.visibilityIcon.setImageResource(R.drawable.ic_viewer_bulb_hide_4c);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                listener.onLayerTapped(layerId);
            }
        });

        // Tapping the bulb only reports the toggle; the icon changes only when the row is bound
        // again with the new state.
        viewHolder.visibilityIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                listener.onLayerVisibilityToggled(layerId);
            }
        });
    }

    @Override
    public Class<?> getHolderClass() {
        return LayerViewHolder.class;
    }

    @Override
    public Class<?> getEntityClass() {
        return LmvLayerEntity.class;
    }
}
