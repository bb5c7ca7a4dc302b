/*
 * Renders a wiki activity: the subject and content text views are shown only when the matching
 * string is non-empty, and a link view opens WikiWebPageActivity. Both entry points cast to
 * WikiAct and WikiActivityHolder and share one private bind method, which calls the base binding
 * first. The click listener is set again on every bind and captures the current entity and
 * context, so a tap opens the page of the row that is currently bound.
 */
package com.evrinex.a360.ui.fragments.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.wiki.WikiWebPageActivity;
import com.evrinex.a360.ui.fragments.activities2.ActivityActionListener;
import com.evrinex.a360.ui.fragments.activity.holders.ActivityHolder;
import com.evrinex.a360.ui.fragments.activity.holders.WikiActivityHolder;
import com.evrinex.a360.utils.TextViewUtils;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.view.binding.ViewHolderInjector;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.evrinex.sdk.model.entities.activity.WikiAct;

public final class WikiActivityRenderer extends ActivityRenderer {

    public WikiActivityRenderer(final ActivityActionListener activityActionListener) {
        super(activityActionListener);
    }

    @Override
    public Class<?> getEntityClass() {
        return WikiAct.class;
    }

    @Override
    public void bindItem(final View view, final Context context, final Cursor cursor, final BaseEntity entity,
            final ViewHolderInjector viewHolderInjector) {
        bindWiki(view, context, cursor, (WikiAct)entity, (WikiActivityHolder)viewHolderInjector);
    }

    @Override
    public void bindActivity(final View view, final Context context, final Cursor cursor,
            final ActivityEntity entity, final ActivityHolder holder) {
        bindWiki(view, context, cursor, (WikiAct)entity, (WikiActivityHolder)holder);
    }

    private void bindWiki(final View view, final Context context, final Cursor cursor, final WikiAct act,
            final WikiActivityHolder holder) {

        super.bindActivity(view, context, cursor, act, holder);
        // A null or empty subject collapses the view; otherwise the text is set and the view made
        // visible again, which matters when a holder hidden for an earlier item is reused.
        if (act.subject != null && !TextUtils.isEmpty(act.subject)) {
            holder.subjectText.setText(act.subject);
            holder.subjectText.setVisibility(View.VISIBLE);
        }
        else {
            holder.subjectText.setVisibility(View.GONE);
        }

        // Same rule for the content: an empty value hides the view, any text shows it.
        if (act.content != null && !TextUtils.isEmpty(act.content)) {
            holder.contentText.setText(act.content);
            holder.contentText.setVisibility(View.VISIBLE);
        }
        else {
            holder.contentText.setVisibility(View.GONE);
        }

        // Replacing the listener on each bind keeps it tied to this act, not to one bound earlier
        // to the same holder.
        holder.goToPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // The title and content action travel as string-keyed extras. The context is then
                // cast to Activity, so binding with a non-Activity context makes the tap throw
                // ClassCastException; the result is requested with request code 0.
                Intent intent = new Intent(context, WikiWebPageActivity.class);
                intent.putExtra("INTENT_EXTRA_WIKI_TITLE", act.subject);
                intent.putExtra("INTENT_EXTRA_WIKI_ACTION", act.getContentAction());

                ((Activity)context).startActivityForResult(intent, 0);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_to_left, R.anim.slide_out_to_left);
            }
        });
    }

    @Override
    public void setupHolder(final ActivityHolder holder) {
        WikiActivityHolder wikiActHolder = (WikiActivityHolder)holder;

        super.setupHolder(wikiActHolder);
        // Both wiki text views get the ellipsis clearing after the parent's setup.
        TextViewUtils.clearEllipsis(wikiActHolder.subjectText);
        TextViewUtils.clearEllipsis(wikiActHolder.contentText);
    }

    @Override
    public Class<?> getHolderClass() {
        return WikiActivityHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_5_wiki;
    }

}
