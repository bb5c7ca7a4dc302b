/*
 * Binds one wiki entity into its list cell: the binder names the entity type, cell layout and
 * holder class, and bindItem copies title, author, modification date and comment count into the
 * holder's views and sets a tap handler. A tap logs an analytics event and opens the wiki web page
 * screen with the entity's title and content action, using a slide transition.
 */
package com.evrinex.a360.ui.fragments.wiki.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;
import com.evrinex.a360.ui.fragments.wiki.holder.WikiCellViewHolder;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ItemBinder;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.controller.DateFormatter;
import com.evrinex.sdk.model.entities.activity.WikiEntity;

public final class WikiCellRenderer implements ItemBinder {

    @Override
    public Class<? extends BaseEntity> getEntityClass() {
        return WikiEntity.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_wiki_list_cell;
    }

    @Override
    public Class<? extends ViewHolderInjector> getHolderClass() {
        return WikiCellViewHolder.class;
    }

    @Override
    public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity baseEntity, final ViewHolderInjector viewHolderInjector) {
        // The cursor is not read; every value comes from the entity passed in.
        final WikiEntity wikiEntity = (WikiEntity) baseEntity;

        WikiCellViewHolder viewHolder = (WikiCellViewHolder) viewHolderInjector;
        if (viewHolder.titleView != null) {
            // A null or empty title hides the view instead of showing blank text.
            if (wikiEntity.title != null && !TextUtils.isEmpty(wikiEntity.title)) {
                viewHolder.titleView.setText(wikiEntity.title);
                viewHolder.titleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setVisibility(View.GONE);
            }
        }
        if (viewHolder.createdByUser != null) {
            // Label and name are shown or hidden together, depending only on whether the entity
            // has an owner.
            if (wikiEntity.ownerEntity != null) {
                viewHolder.createdByLabel.setText(context.getResources().getString(R.string.project_wiki_created_by));
                viewHolder.createdByUser.setText(wikiEntity.ownerEntity.getFullName());
                viewHolder.createdByLabel.setVisibility(View.VISIBLE);
                viewHolder.createdByUser.setVisibility(View.VISIBLE);
            } else {
                viewHolder.createdByLabel.setVisibility(View.GONE);
                viewHolder.createdByUser.setVisibility(View.GONE);
            }
        }
        if (viewHolder.lastModifiedView != null) {
            viewHolder.lastModifiedView.setText(DateFormatter.formatDate(context, wikiEntity.modifiedMs));
        }
        // Exactly one comment uses the singular string; any other count, zero included, goes
        // through the numbered string, so 4 gives that string formatted with 4.
        if (wikiEntity.numOfComments == 1) {
            viewHolder.commentsView.setText(context.getString(R.string.item_list_activities_comments_number_one));
        } else {
            viewHolder.commentsView.setText(context.getString(R.string.item_list_activities_comments_number, wikiEntity.numOfComments));
        }

        // The listener is replaced on every bind, so a tap opens the entity bound last.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(context, TrackingMode.MODE_ONE, R.string.analytics_event_name_data_open_wiki_page);

                // The context must be an Activity, since it is cast to one to start the screen for
                // a result with request code 0 and to set the transition.
                Intent wikiIntent = new Intent(context, WikiWebPageActivity.class);
                wikiIntent.putExtra("INTENT_EXTRA_WIKI_TITLE", wikiEntity.title);
                wikiIntent.putExtra("INTENT_EXTRA_WIKI_ACTION", wikiEntity.getContentAction());
                ((Activity) context).startActivityForResult(wikiIntent, 0);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
            }
        });
    }


}
