/*
 * Binds one hub row in a cursor-backed list. The default hub is drawn with the primary colour, a
 * medium title font where the API level allows it, and a "chosen" icon; every other hub gets the
 * not-selected colour, the regular font and the plain icon. Personal hubs get a user icon and all
 * other types a team icon. A row click hands the hub to the listener. getEntityClass,
 * getHolderClass and getLayoutId name the entity, holder and layout types that the casts in
 * bindItem depend on.
 */
package com.evrinex.a360.ui.fragments.hubs;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.util.FontFamily;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.HubEntity;

public final class HubEntityBinder implements ItemBinder {
    /**
     * Receives every row click. It is set once in the constructor and shared by all rows this
     * binder fills.
     */
    final HubSelectionListener listener;

    public HubEntityBinder(HubSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final Class getEntityClass() {
        return HubEntity.class;
    }

    @Override
    public final void bindItem(View view, Context context, Cursor cursor, BaseEntity baseEntity, ViewHolderInjector holder) {
        // Both casts rely on the adapter passing a HubEntity and a HubItemViewHolder, matching
        // getEntityClass and getHolderClass; any other type throws ClassCastException.
        final HubEntity hubEntity = (HubEntity) baseEntity;
        final HubItemViewHolder hubHolder = (HubItemViewHolder) holder;
        int titleColorResource = R.color.navigation_menu_item_text_not_selected;
        FontFamily titleFontFamily = FontFamily.Regular;
        if (hubEntity.isDefault) {
            titleColorResource = R.color.dark_primary_color;
            titleFontFamily = FontFamily.Medium;
        }
        SpannableString title = new SpannableString(hubEntity.name);
        // Thin needs API 17 and Medium API 20; otherwise the regular family is used
        String fontFamilyName = FontFamily.getFontName(FontFamily.Regular);
        // titleFontFamily is only ever Regular or Medium here. For example, a default hub on API
        // 19 selects Medium, fails the KITKAT_WATCH (API 20) check, and keeps the regular family
        // name.
        switch (titleFontFamily) {
            case Condensed:
            case Light:
                fontFamilyName = FontFamily.getFontName(titleFontFamily);
                break;
            case Thin:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    fontFamilyName = FontFamily.getFontName(titleFontFamily);
                }
                break;
            case Medium:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    fontFamilyName = FontFamily.getFontName(titleFontFamily);
                }
                break;
            default:
                break;
        }
        // The span covers the whole title, from 0 to its length.
        title.setSpan(new TypefaceSpan(fontFamilyName), 0, title.length(), 0);
        hubHolder.title.setText(title);
        hubHolder.title.setTextColor(context.getResources().getColor(titleColorResource));
        // The listener is set again on every bind, so a recycled row reports the hub it currently
        // shows. It captures the final hubEntity of this bind.
        hubHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onHubSelected(hubEntity);
            }
        });
        int iconResource;
        // Any type other than Personal falls to the team icons; isDefault then picks the chosen or
        // plain variant.
        if (hubEntity.type == HubEntity.HubType.Personal) {
            iconResource = hubEntity.isDefault ? R.drawable.ic_hubs_placeolder_user_2_chosen : R.drawable.ic_hubs_placeolder_user_2;
        } else {
            iconResource = hubEntity.isDefault ? R.drawable.ic_hubs_placeolder_team_chosen_2 : R.drawable.ic_hubs_placeolder_team_2;
        }
        hubHolder.avatar.setImageResource(iconResource);
    }

    @Override
    public final Class getHolderClass() {
        return HubItemViewHolder.class;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.component_navigation_menu_hub_item;
    }
}
